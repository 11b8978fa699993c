/*
 * Handles the /eventflow subcommands by dispatching on the first argument to list, next, status or
 * reload, each of which reads the plugin's parsed definitions and sends colored lines to the
 * sender. Times are taken as the current local time in the plugin's configured zone, and minute
 * counts go through minutesUntil so they round up. Tab completion offers the subcommands that
 * match the typed prefix.
 */
package dev.eventflow;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /eventflow &lt;list|next|reload|status&gt;.
 */
final class EventFlowCommand implements CommandExecutor, TabCompleter {

    /**
     * Tab completion suggests the subcommands in this order.
     */
    private static final List<String> SUBCOMMANDS = List.of("list", "next", "status", "reload");

    private final EventFlow plugin;

    EventFlowCommand(EventFlow plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no argument, sub is empty and falls through to the usage line.
        String sub = args.length == 0 ? "" : args[0].toLowerCase();
        switch (sub) {
            case "list" -> list(sender);
            case "next" -> next(sender);
            case "status" -> status(sender);
            case "reload" -> reload(sender);
            default -> sender.sendMessage(ColorUtil.color(
                    "&e[EventFlow] &7Usage: /eventflow <list|next|status|reload>"));
        }
        // Returning true on every path, including the usage case, stops Bukkit from also printing
        // the plugin.yml usage text.
        return true;
    }

    private void list(CommandSender sender) {
        List<EventDefinition> defs = plugin.definitions();
        if (defs.isEmpty()) {
            sender.sendMessage(ColorUtil.color(plugin.message("no-events-configured")));
            return;
        }

        // The time is read once, so every line of the listing is judged against the same instant.
        LocalDateTime now = LocalDateTime.now(plugin.zone());
        sender.sendMessage(ColorUtil.color("&7Configured events (&e" + defs.size() + "&7):"));
        for (EventDefinition def : defs) {
            String state;
            // Checks run in order: disabled, then running now, then next start, and "none" only
            // when no allowed day turns up within the year that nextAfter searches.
            if (!def.enabled()) {
                state = "&8[disabled]";
            } else if (def.containing(now) != null) {
                state = "&a[running now]";
            } else {
                EventSchedule.Window next = def.nextAfter(now);
                state = next == null ? "&8[none]" : "&7[next: &f" + windowText(next, now) + "&7]";
            }
            sender.sendMessage(ColorUtil.color(
                    " &7- " + def.name() + "&8 (" + def.scheduleSummary() + ") " + state));
        }
    }

    private void next(CommandSender sender) {
        LocalDateTime now = LocalDateTime.now(plugin.zone());

        EventDefinition best = null;
        EventSchedule.Window bestWindow = null;
        for (EventDefinition def : plugin.definitions()) {
            if (!def.enabled()) {
                continue;
            }
            EventSchedule.Window window = def.nextAfter(now);
            if (window == null) {
                continue;
            }
            // The strict isBefore keeps the earlier definition in config order on a tie, so two
            // events both starting at 18:00 report the first one listed.
            if (best == null || window.start().isBefore(bestWindow.start())) {
                best = def;
                bestWindow = window;
            }
        }

        if (best == null) {
            sender.sendMessage(ColorUtil.color(plugin.message("none-upcoming")));
            return;
        }
        String minutes = String.valueOf(minutesUntil(now, bestWindow.start()));
        sender.sendMessage(ColorUtil.color(plugin.message("next-upcoming",
                "event", best.name(), "minutes", minutes)
                + " &8(" + best.scheduleSummary() + ")"));
    }

    private void status(CommandSender sender) {
        List<EventDefinition> running = plugin.activeEventsGlobal();
        if (running.isEmpty()) {
            sender.sendMessage(ColorUtil.color(plugin.message("none-active")));
            return;
        }
        sender.sendMessage(ColorUtil.color("&7Active events:"));
        for (EventDefinition def : running) {
            List<String> parts = new ArrayList<>();
            if (def.xpMultiplier() != 1.0) {
                parts.add("&fx" + def.xpMultiplier() + " XP");
            }
            if (def.dropMultiplier() != 1.0) {
                parts.add("&fx" + def.dropMultiplier() + " drops");
            }
            String boost = parts.isEmpty() ? "&7no booster" : String.join("&7, ", parts);
            // Worlds come from a sorted set, so they print alphabetically; an empty set means the
            // event applies in every world.
            String worlds = def.worlds().isEmpty() ? "all worlds" : String.join(", ", def.worlds());
            sender.sendMessage(ColorUtil.color(
                    " &7- " + def.name() + "&7: " + boost + " &8(" + worlds + ")"));
        }
    }

    private void reload(CommandSender sender) {
        // Reload re-reads config.yml and restarts the scheduler before the count is read, so the
        // reply shows the newly loaded number of events.
        plugin.reload();
        sender.sendMessage(ColorUtil.color(
                "&aEventFlow reloaded (&e" + plugin.definitions().size() + "&a event(s))."));
    }

    private static long minutesUntil(LocalDateTime now, LocalDateTime target) {
        // Fractions of a second are dropped here.
        long seconds = Duration.between(now, target).getSeconds();
        // Adding 59 before dividing rounds up: 61 seconds gives 2, 60 gives 1, and a target
        // already passed gives 0 because of the max.
        return Math.max(0, (seconds + 59) / 60);
    }

    private static String windowText(EventSchedule.Window window, LocalDateTime now) {
        // Only the time of day is shown, so a window on a later date reads the same as one today;
        // the minute count is what tells them apart.
        return window.start().toLocalTime() + " in " + minutesUntil(now, window.start()) + " min";
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument gets suggestions; an empty prefix matches all four subcommands.
        if (args.length == 1) {
            String typed = args[0].toLowerCase();
            List<String> result = new ArrayList<>();
            for (String sub : SUBCOMMANDS) {
                if (sub.startsWith(typed)) {
                    result.add(sub);
                }
            }
            return result;
        }
        return List.of();
    }
}
