package dev.eventflow;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * EventFlow — schedule server events, apply booster rules, announce start/end, enforce per-event rules.
 *
 * <p>All configured events are parsed once; a scheduler ticks every few seconds and drives an
 * {@link EventStateMachine} that fires start/countdown/end transitions. Booster and rule queries are answered
 * live from the configured events and the current time.
 */
public final class EventFlow extends JavaPlugin {

    /**
     * Combined booster for a world: the largest active xp and drop multipliers (1.0 = no effect).
     */
    record Booster(double xpMultiplier, double dropMultiplier) {
    }

    /**
     * Built-in message defaults, used when a key is missing from config.yml.
     */
    private static final Map<String, String> DEFAULT_MESSAGES = Map.ofEntries(
            Map.entry("event-started", "&a{event} &7has started!"),
            Map.entry("event-countdown", "&6{event} &7starts in &e{minutes} &7minute(s)."),
            Map.entry("event-ended", "&7{event} &7has ended."),
            Map.entry("denied-command", "&c/&c{command} is disabled during &c{event}&c."),
            Map.entry("no-events-configured", "&7No events are configured."),
            Map.entry("none-active", "&7No events are active right now."),
            Map.entry("none-upcoming", "&7No upcoming events."),
            Map.entry("next-upcoming", "&6{event} &7starts in &e{minutes} &7minute(s)."));

    /**
     * Defaults only hold until reloadSettings runs in onEnable.
     */
    private ZoneId zone = ZoneId.systemDefault();
    private int checkIntervalSeconds = 10;
    private List<Integer> countdownMarks = List.of(10, 5, 1);
    private List<EventDefinition> definitions = List.of();

    private final EventStateMachine machine = new EventStateMachine();
    private int taskId = -1;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if no file exists yet, so edits on disk are kept.
        saveDefaultConfig();
        reloadSettings();

        getServer().getPluginManager().registerEvents(new EventFlowListener(this), this);
        getCommand("eventflow").setExecutor(new EventFlowCommand(this));

        getLogger().info("EventFlow enabled (" + definitions.size() + " event(s) loaded).");
    }

    @Override
    public void onDisable() {
        stopTask();
        getLogger().info("EventFlow disabled.");
    }

    /**
     * Reloads config.yml and restarts the scheduler. Used by /eventflow reload.
     */
    public void reload() {
        reloadConfig();
        saveDefaultConfig();
        reloadSettings();
    }

    private void reloadSettings() {
        // Cancel the old timer first so repeated reloads never leave two ticks running.
        stopTask();

        zone = parseZone(getConfig().getString("timezone", ""));
        // Clamped to [2, 600] seconds: 1 becomes 2 and 1000 becomes 600.
        checkIntervalSeconds = Math.max(2, Math.min(600, getConfig().getInt("check-interval-seconds", 10)));
        countdownMarks = parseMarks(getConfig().getIntegerList("announcements.minutes-before-start"));
        definitions = parseDefinitions();
        // State is reset every time the definition list is replaced.
        machine.reset();

        // 20 server ticks per second: 10 s gives a 200-tick period, and the first run comes after
        // 20 ticks (one second).
        long ticks = checkIntervalSeconds * 20L;
        taskId = getServer().getScheduler().runTaskTimer(this, this::tick, 20L, ticks).getTaskId();
        getLogger().info("Scheduler: " + definitions.size() + " event(s), every " + checkIntervalSeconds
                + "s, zone " + zone + ".");
    }

    private void stopTask() {
        if (taskId != -1) {
            getServer().getScheduler().cancelTask(taskId);
            taskId = -1;
        }
    }

    /**
     * One scheduler pass: let the state machine decide, and broadcast whatever it returns.
     */
    private void tick() {
        // "now" is taken in the configured zone, so schedule start times are read as wall-clock
        // times in that zone.
        List<EventStateMachine.Action> actions =
                machine.tick(definitions, LocalDateTime.now(zone), countdownMarks);

        for (EventStateMachine.Action action : actions) {
            switch (action.type()) {
                case START -> {
                    if (action.event().announceStart()) {
                        broadcast(message("event-started", "event", action.event().name()));
                    }
                }
                case END -> {
                    if (action.event().announceEnd()) {
                        broadcast(message("event-ended", "event", action.event().name()));
                    }
                }
                case COUNTDOWN -> broadcast(message("event-countdown",
                        "event", action.event().name(), "minutes", String.valueOf(action.countdownMinutes())));
                // Any other action type broadcasts nothing.
                default -> {
                }
            }
        }
    }

    private List<EventDefinition> parseDefinitions() {
        ConfigurationSection section = getConfig().getConfigurationSection("events");
        if (section == null) {
            getLogger().warning("config.yml has no 'events' section.");
            return List.of();
        }
        List<EventDefinition> parsed = new ArrayList<>();
        // Only top-level keys under 'events' are ids; parse returns null for malformed ones, which
        // are left out.
        for (String id : section.getKeys(false)) {
            EventDefinition def = EventDefinition.parse(id, section.getConfigurationSection(id), getLogger());
            if (def != null) {
                parsed.add(def);
            }
        }
        return Collections.unmodifiableList(parsed);
    }

    private ZoneId parseZone(String configured) {
        // Missing or blank means the server's own timezone.
        if (configured == null || configured.isBlank()) {
            return ZoneId.systemDefault();
        }
        try {
            // Accepts region ids and offsets such as "UTC" or "+02:00". Anything else logs a
            // warning and falls back.
            return ZoneId.of(configured.trim());
        } catch (DateTimeException ex) {
            getLogger().warning("Invalid timezone '" + configured + "', using the server timezone.");
            return ZoneId.systemDefault();
        }
    }

    private static List<Integer> parseMarks(List<Integer> raw) {
        List<Integer> marks = new ArrayList<>();
        for (int m : raw) {
            // Keeps 1..1440 minutes without repeats, then sorts ascending: [10, 0, 5, 10, 2000]
            // gives [5, 10].
            if (m >= 1 && m <= 24 * 60 && !marks.contains(m)) {
                marks.add(m);
            }
        }
        Collections.sort(marks);
        return List.copyOf(marks);
    }

    /**
     * @return a message from config.yml (falling back to built-in defaults) with the message prefix prepended. Pass
     *         alternating placeholder key/value pairs.
     */
    String message(String key, String... replacements) {
        // A key missing from both config and defaults yields an empty template, which is still
        // sent with the prefix.
        String template = getConfig().getString("messages." + key,
                DEFAULT_MESSAGES.getOrDefault(key, ""));
        // Pairs are key then value; a trailing key without a value is ignored.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            template = template.replace("{" + replacements[i] + "}", replacements[i + 1]);
        }
        // Read on every call, so a reload changes the prefix immediately.
        String prefix = getConfig().getString("messages.prefix", "&e[EventFlow] &r");
        return prefix + template;
    }

    /**
     * Broadcasts the raw message with color codes applied.
     */
    void broadcast(String rawMessage) {
        Bukkit.broadcastMessage(ColorUtil.color(rawMessage));
    }

    List<EventDefinition> definitions() {
        return definitions;
    }

    ZoneId zone() {
        return zone;
    }

    /**
     * Events running at the current time that apply in {@code worldName}.
     */
    List<EventDefinition> activeEventsIn(String worldName) {
        LocalDateTime now = LocalDateTime.now(zone);
        List<EventDefinition> active = new ArrayList<>();
        for (EventDefinition def : definitions) {
            if (def.activeAt(now, worldName)) {
                active.add(def);
            }
        }
        return active;
    }

    /**
     * Events running right now regardless of world (for display).
     */
    List<EventDefinition> activeEventsGlobal() {
        LocalDateTime now = LocalDateTime.now(zone);
        List<EventDefinition> active = new ArrayList<>();
        for (EventDefinition def : definitions) {
            // Same check as activeAt but without the world filter.
            if (def.enabled() && def.containing(now) != null) {
                active.add(def);
            }
        }
        return active;
    }

    /**
     * The combined booster for {@code worldName} (largest active multiplier of each kind), or null if none.
     */
    Booster boostersIn(String worldName) {
        // Starting at 1.0 and taking the max means a multiplier below 1.0 never lowers the result.
        // Active 0.5 and 2.0 give 2.0, and a lone 0.5 gives a Booster of 1.0 rather than null.
        double xp = 1.0;
        double drops = 1.0;
        boolean any = false;
        for (EventDefinition def : activeEventsIn(worldName)) {
            if (def.xpMultiplier() != 1.0) {
                xp = Math.max(xp, def.xpMultiplier());
                any = true;
            }
            if (def.dropMultiplier() != 1.0) {
                drops = Math.max(drops, def.dropMultiplier());
                any = true;
            }
        }
        // Null when no active event in this world has a multiplier other than 1.0.
        return any ? new Booster(xp, drops) : null;
    }
}
