/*
 * Runs EventFlow end to end through the Server class: each test writes config.yml into a temporary
 * plugins folder, enables the plug-in named by plugin.yml, then drives it with console lines and
 * ticks and checks the printed text. All output goes to one shared buffer; run resets it before
 * each line, so its result holds only that line's output, while what start printed stays readable
 * until the next reset. Event times come from the current UTC clock and the config pins the
 * timezone to UTC, so a start built by inMinutes lands where the test expects.
 */
package dev.eventflow;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of EventFlow, run through the stand-in server as a user runs it: plugin.yml loaded, the plug-in
 * enabled, console lines typed, ticks advanced.
 */
final class EventFlowServerTest {

    /** Runs at any time of day. */
    private static final String RUNNING = "schedule: {start: \"00:00\", duration-minutes: 1440}";

    @TempDir
    Path plugins;

    /**
     * Autoflush is on, so printed text is in the buffer as soon as println returns.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    /** Writes config.yml (UTC, then {@code body}) into the data folder and starts the server. */
    private void start(String body) throws Exception {
        Files.createDirectories(plugins.resolve("EventFlow"));
        // The timezone line goes first so that the times from inMinutes, also in UTC, agree with
        // the plug-in's clock.
        Files.writeString(plugins.resolve("EventFlow/config.yml"), "timezone: UTC\n" + body);
        start();
    }

    /**
     * With no config.yml in the data folder the plug-in is expected to write its bundled default,
     * as the first test checks.
     */
    private void start() throws Exception {
        server = new Server(new PrintStream(output, true, UTF_8));
        server.enable(plugins);
    }

    /** Types one console line and returns what was printed. */
    private String run(String line) throws Exception {
        output.reset();
        server.console(line);
        return output.toString(UTF_8);
    }

    /** A start time {@code minutes} from now, in UTC. */
    private static String inMinutes(int minutes) {
        // Seconds are dropped so the value reads HH:mm, which puts the start up to a minute sooner
        // than now plus minutes: at 12:34:50, inMinutes(2) gives 12:36.
        return LocalTime.now(ZoneOffset.UTC).plusMinutes(minutes).truncatedTo(ChronoUnit.MINUTES).toString();
    }

    @Test
    void startWritesTheDefaultConfigAndStopCancelsTheTick() throws Exception {
        start();
        // The written file must equal the bundled resource exactly, and enabling must leave
        // exactly one scheduled check task.
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            assertEquals(new String(bundled.readAllBytes(), UTF_8),
                    Files.readString(plugins.resolve("EventFlow/config.yml")));
        }
        assertTrue(output.toString(UTF_8).contains("EventFlow enabled (1 event(s) loaded)."));
        assertEquals(1, server.getScheduler().pendingTasks());

        // stop only returns false and does not disable anything; the explicit disable is what must
        // cancel the check task.
        assertFalse(server.console("stop"));
        server.disable();
        assertEquals(0, server.getScheduler().pendingTasks());
    }

    @Test
    void announcesCountdownAndStartOnTicks() throws Exception {
        start("check-interval-seconds: 1\n"
                + "announcements: {minutes-before-start: [1, 2, 3]}\n"
                + "messages: {prefix: \"&e[EF] \"}\n"
                + "events:\n"
                + "  now: {name: Now, " + RUNNING + "}\n"
                + "  quiet: {name: Quiet, announce-start: false, " + RUNNING + "}\n"
                + "  soon: {name: Soon, schedule: {start: \"" + inMinutes(2) + "\"}}\n");
        // The log is expected to name an interval of 2 s, not the 1 s configured; at 20 ticks a
        // second, the first check falls within 20 ticks and the next one 40 ticks later.
        assertTrue(output.toString(UTF_8).contains("every 2s"));
        output.reset();
        for (int i = 0; i < 20; i++) {
            server.tick();
        }
        String first = output.toString(UTF_8);
        // The prefix codes are coloured, Soon starts one to two minutes ahead so a countdown line
        // is expected, and Quiet runs with announce-start off so it stays silent.
        assertTrue(first.contains("§e[EF] §aNow §7has started!"), first);
        assertTrue(first.contains("§e[EF] §6Soon §7starts in §e"), first);
        assertFalse(first.contains("Quiet"), first);

        // The next check, 2 s later, announces nothing again.
        output.reset();
        for (int i = 0; i < 40; i++) {
            server.tick();
        }
        // Now started at the first check, so the second check must not announce its start again.
        assertFalse(output.toString(UTF_8).contains("Now"));
    }

    @Test
    void boostsKillsByPlayersInTheEventsWorlds() throws Exception {
        start("events:\n"
                + "  big: {worlds: [world], booster: {xp-multiplier: 2.5, drop-multiplier: 10}, " + RUNNING + "}\n"
                + "  small: {booster: {xp-multiplier: 1.5, drop-multiplier: 0.5}, " + RUNNING + "}\n");
        // In world both events run and the larger multiplier is expected for each: 7 × 2.5 = 17.5
        // rounds to 18 XP, and 40 × 10 = 400 bones split into six stacks of 64 plus one of 16.
        assertEquals("XP 18, drops [BONE:64:64, BONE:64:64, BONE:64:64, BONE:64:64, BONE:64:64, BONE:64:64,"
                + " BONE:16:64]\n", run("kill alex world 7 BONE:40:64"));
        // In nether only small applies: 7 × 1.5 = 10.5 gives 11, and its 0.5 drop multiplier
        // leaves the 40 bones as they were.
        assertEquals("XP 11, drops [BONE:40:64]\n", run("kill alex nether 7 BONE:40:64"));
        // A kill with no player as killer is expected to get no boost at all.
        assertEquals("XP 7, drops [BONE:40:64]\n", run("kill - world 7 BONE:40:64"));
    }

    @Test
    void deniesAnEventsCommandsInItsWorlds() throws Exception {
        start("events:\n"
                + "  now: {name: Now, worlds: [world], rules: {deny-commands: [\"/Home\"]}, " + RUNNING + "}\n");
        // Denied names are expected to match ignoring case, with or without a namespace prefix and
        // whatever arguments follow; a cancelled command is never dispatched.
        assertEquals("[to alex] §e[EventFlow] §r§c/§chome is disabled during §cNow§c.\n",
                run("player alex world /HOME bed"));
        assertEquals("[to alex] §e[EventFlow] §r§c/§chome is disabled during §cNow§c.\n",
                run("player alex world /essentials:home"));
        // Outside the event's worlds the command is not cancelled and reaches dispatch, which
        // knows no home command.
        assertEquals("[to alex] Unknown command.\n", run("player alex nether /home"));
        // A command not on the deny list still reaches its executor inside the event's world.
        assertTrue(run("player alex world /eventflow status").contains("Now"));
    }

    @Test
    void listShowsEachEventsState() throws Exception {
        String later = inMinutes(90);
        start("events:\n"
                + "  now: {name: Now, " + RUNNING + "}\n"
                + "  disabled: {name: Paused, enabled: false, " + RUNNING + "}\n"
                + "  later: {name: Later, schedule: {start: \"" + later + "\", days: [MONDAY]}}\n");
        String list = run("eventflow list");
        // Each line shows the name, the schedule summary and a state: running, disabled, or the
        // next start after next:.
        assertTrue(list.contains("§7- Now§8 (every day at 00:00 for 1440 min) §a[running now]"), list);
        assertTrue(list.contains("§7- Paused§8 (every day at 00:00 for 1440 min) §8[disabled]"), list);
        assertTrue(list.contains("§7- Later§8 (MONDAY at " + later + " for 60 min) §7[next: §f"), list);
    }

    @Test
    void nextNamesTheSoonestEnabledEvent() throws Exception {
        start("events:\n"
                + "  disabled: {name: Paused, enabled: false, schedule: {start: \"" + inMinutes(30) + "\"}}\n"
                + "  late: {name: Late, schedule: {start: \"" + inMinutes(180) + "\"}}\n"
                + "  soon: {name: Soon, schedule: {start: \"" + inMinutes(61) + "\"}}\n");
        String next = run("eventflow next");
        // Paused is nearest but disabled, and Soon, 60 to 61 minutes ahead, beats Late, so the
        // countdown text begins with 6.
        assertTrue(next.startsWith("§e[EventFlow] §r§6Soon §7starts in §e6"), next);
    }

    @Test
    void statusShowsRunningEventsWithBoostersAndWorlds() throws Exception {
        start("events:\n"
                + "  now: {name: Now, worlds: [world, arena], booster: {xp-multiplier: 2}, " + RUNNING + "}\n"
                + "  later: {name: Later, schedule: {start: \"" + inMinutes(90) + "\"}}\n");
        // Only running events are listed, with the XP multiplier shown as x2.0 and the worlds in
        // sorted order rather than config order.
        assertEquals("§7Active events:\n §7- Now§7: §fx2.0 XP §8(arena, world)\n", run("eventflow status"));
    }

    @Test
    void reloadRereadsConfigAndKeepsOneTick() throws Exception {
        start("events: {}\n");
        assertTrue(run("eventflow list").contains("No events are configured."));
        Files.writeString(plugins.resolve("EventFlow/config.yml"),
                "events:\n  a: {" + RUNNING + "}\n  b: {" + RUNNING + "}\n");
        // Reload must read the rewritten file and replace the check task rather than add a second
        // one.
        assertTrue(run("eventflow reload").endsWith("§aEventFlow reloaded (§e2§a event(s)).\n"));
        assertEquals(1, server.getScheduler().pendingTasks());
    }

    @Test
    void unknownOrMissingSubcommandShowsUsage() throws Exception {
        start("events: {}\n");
        String usage = "§e[EventFlow] §7Usage: /eventflow <list|next|status|reload>\n";
        // A missing or unknown subcommand prints the same usage line.
        assertEquals(usage, run("eventflow"));
        assertEquals(usage, run("eventflow foo"));
    }

    @Test
    void completesTheFirstArgument() throws Exception {
        start("events: {}\n");
        // Completion filters the first argument by prefix ignoring case; the trailing space yields
        // an empty argument, which matches all four, and a second argument gets none.
        assertEquals("status\n", run("tab eventflow S"));
        assertEquals("list next status reload\n", run("tab eventflow "));
        assertEquals("\n", run("tab eventflow status x"));
    }
}
