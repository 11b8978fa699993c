package dev.eventflow;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A parsed, validated event from config.yml.
 *
 * <pre>
 * christmas:
 *   enabled: true
 *   name: "&cChristmas Event"
 *   worlds:
 *     - "*"                    # "*" or an empty list means all worlds
 *   schedule:
 *     days: [SATURDAY, SUNDAY] # empty = every day
 *     start: "18:00"           # configured timezone
 *     duration-minutes: 120
 *   booster:
 *     xp-multiplier: 10.0      # 1.0 = off
 *     drop-multiplier: 10.0
 *   rules:
 *     deny-commands: [home, tpa] # blocked while the event is active
 *   announce-start: true
 *   announce-end: true
 * </pre>
 */
final class EventDefinition {

    /** Cap on {@code duration-minutes} (7 days). */
    private static final int MAX_DURATION_MINUTES = 7 * 24 * 60;

    /**
     * Bounds for the loot multipliers. 1.0 means off.
     */
    private static final double MIN_MULTIPLIER = 0.1;
    private static final double MAX_MULTIPLIER = 20.0;

    private final String id;
    private final String name;
    private final boolean enabled;
    private final Set<String> worlds; // empty = all worlds
    private final EventSchedule schedule;
    private final double xpMultiplier;
    private final double dropMultiplier;
    private final List<String> denyCommands; // lowercase, no leading '/', normalized
    private final boolean announceStart;
    private final boolean announceEnd;

    EventDefinition(String id, String name, boolean enabled, Set<String> worlds, EventSchedule schedule,
            double xpMultiplier, double dropMultiplier, List<String> denyCommands, boolean announceStart,
                           boolean announceEnd) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        // Stored as an immutable sorted copy, so /eventflow status lists the names in a stable
        // order; an empty set means every world, and worldAllowed then always returns true.
        this.worlds = worlds.isEmpty() ? Set.of() : Collections.unmodifiableSet(new TreeSet<>(worlds));
        this.schedule = schedule;
        this.xpMultiplier = xpMultiplier;
        this.dropMultiplier = dropMultiplier;
        // List.copyOf gives an immutable list, so callers cannot change the deny list after
        // parsing.
        this.denyCommands = List.copyOf(denyCommands);
        this.announceStart = announceStart;
        this.announceEnd = announceEnd;
    }

    /**
     * Parses one event section. Returns null (skipping the event, with a warning) if it is malformed.
     */
    static EventDefinition parse(String id, ConfigurationSection section, Logger logger) {
        if (section == null) {
            logger.warning("Event '" + id + "': missing section, skipped.");
            return null;
        }

        // A missing 'enabled' key counts as enabled, and a missing name falls back to the event
        // id.
        boolean enabled = section.getBoolean("enabled", true);
        String name = section.getString("name", id);

        // "*" is only a wildcard as a list entry, and it wins over explicit names.
        Set<String> worlds = new TreeSet<>();
        // A TreeSet keeps names sorted and drops exact duplicates; case is kept, and matching in
        // worldAllowed ignores case.
        for (String w : section.getStringList("worlds")) {
            if (w.equals("*")) {
                // Entries before and after "*" are both dropped, e.g. [lobby, "*", arena] gives an
                // empty set, meaning all worlds.
                worlds.clear();
                break;
            }
            worlds.add(w);
        }

        ConfigurationSection sched = section.getConfigurationSection("schedule");
        String startRaw = sched == null ? null : sched.getString("start");
        // startRaw is also null when the schedule section is missing, so sched is never null past
        // this return.
        if (startRaw == null) {
            logger.warning("Event '" + id + "': schedule.start is required, skipped.");
            return null;
        }
        LocalTime start;
        try {
            // Accepts "18:00" or "18:00:30"; forms like "18" or "6pm" throw and skip the event.
            start = LocalTime.parse(startRaw);
        } catch (DateTimeParseException ex) {
            logger.warning("Event '" + id + "': invalid schedule.start '" + startRaw + "' (expected HH:mm), skipped.");
            return null;
        }

        Set<DayOfWeek> days = new TreeSet<>();
        for (String raw : sched.getStringList("days")) {
            try {
                // Names are trimmed and upper-cased, so " saturday" works. If every entry is
                // unknown the set stays empty and the event runs every day.
                days.add(DayOfWeek.valueOf(raw.trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ex) {
                logger.warning("Event '" + id + "': unknown day '" + raw + "', ignored.");
            }
        }

        // Defaults to 60 when missing; 0 becomes 1 and 20000 becomes 10080 (7 days), with a
        // warning.
        int duration = clampInt(sched.getInt("duration-minutes", 60), 1, MAX_DURATION_MINUTES, logger,
                "duration-minutes", id);

        ConfigurationSection booster = section.getConfigurationSection("booster");
        // Without a booster section both multipliers stay 1.0 and no range check runs.
        double xp = 1.0;
        double drop = 1.0;
        if (booster != null) {
            // Out-of-range values are clamped, not rejected: 0.05 becomes 0.1 and 50 becomes 20.0.
            xp = clampDouble(booster.getDouble("xp-multiplier", 1.0), MIN_MULTIPLIER, MAX_MULTIPLIER, logger,
                    "xp-multiplier", id);
            drop = clampDouble(booster.getDouble("drop-multiplier", 1.0), MIN_MULTIPLIER, MAX_MULTIPLIER, logger,
                    "drop-multiplier", id);
        }

        ConfigurationSection rules = section.getConfigurationSection("rules");
        List<String> denyCommands = new ArrayList<>();
        if (rules != null) {
            for (String raw : rules.getStringList("deny-commands")) {
                // Normalized to match the command token built by EventFlowListener: "/Home " and
                // "essentials:home" become "home". Empty entries and repeats are dropped, and
                // first-seen order is kept.
                String cmd = raw.trim().toLowerCase(Locale.ROOT);
                if (cmd.startsWith("/")) {
                    cmd = cmd.substring(1);
                }
                cmd = cmd.substring(cmd.indexOf(':') + 1);
                if (!cmd.isEmpty() && !denyCommands.contains(cmd)) {
                    denyCommands.add(cmd);
                }
            }
        }

        boolean announceStart = section.getBoolean("announce-start", true);
        boolean announceEnd = section.getBoolean("announce-end", true);

        return new EventDefinition(id, name, enabled, worlds,
                new EventSchedule(days, start, duration), xp, drop,
                denyCommands, announceStart, announceEnd);
    }

    private static int clampInt(int value, int min, int max, Logger logger, String key, String id) {
        // Logs only when the value is outside [min, max]; in-range values come back unchanged.
        if (value < min || value > max) {
            logger.warning("Event '" + id + "': " + key + " " + value
                    + " out of range [" + min + ", " + max + "], clamped.");
            return Math.max(min, Math.min(max, value));
        }
        return value;
    }

    private static double clampDouble(double value, double min, double max, Logger logger, String key, String id) {
        if (value < min || value > max) {
            logger.warning("Event '" + id + "': " + key + " " + value
                    + " out of range [" + min + ", " + max + "], clamped.");
            return Math.max(min, Math.min(max, value));
        }
        return value;
    }

    String id() {
        return id;
    }

    String name() {
        return name;
    }

    boolean enabled() {
        return enabled;
    }

    Set<String> worlds() {
        return worlds;
    }

    EventSchedule schedule() {
        return schedule;
    }

    double xpMultiplier() {
        return xpMultiplier;
    }

    double dropMultiplier() {
        return dropMultiplier;
    }

    List<String> denyCommands() {
        return denyCommands;
    }

    boolean announceStart() {
        return announceStart;
    }

    boolean announceEnd() {
        return announceEnd;
    }

    boolean worldAllowed(String worldName) {
        if (worlds.isEmpty() || worlds.contains("*")) {
            return true;
        }
        for (String w : worlds) {
            // Case-insensitive, so a configured "World_Nether" matches "world_nether".
            if (w.equalsIgnoreCase(worldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Human-readable schedule summary for /eventflow list.
     */
    String scheduleSummary() {
        // Days print in MONDAY-to-SUNDAY order from the EnumSet, e.g. "SATURDAY, SUNDAY at 18:00
        // for 120 min".
        String days = schedule.days().isEmpty()
                ? "every day"
                : joinDays(schedule.days());
        return days + " at " + schedule.start() + " for " + schedule.durationMinutes() + " min";
    }

    private static String joinDays(Set<DayOfWeek> days) {
        StringBuilder builder = new StringBuilder();
        for (DayOfWeek day : days) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(day.name());
        }
        return builder.toString();
    }

    EventSchedule.Window containing(LocalDateTime now) {
        return schedule.containing(now);
    }

    EventSchedule.Window nextAfter(LocalDateTime now) {
        return schedule.nextAfter(now);
    }

    /**
     * True while this event is running at {@code now} and allowed in {@code worldName}.
     */
    boolean activeAt(LocalDateTime now, String worldName) {
        // A disabled event is never active, whatever its schedule or worlds.
        return enabled && schedule.containing(now) != null && worldAllowed(worldName);
    }
}
