/*
 * Checks how EventDefinition.parse turns one YAML section into an event. It covers which sections
 * give null, how worlds and days are read, which defaults apply, how numbers are clamped and how
 * denied commands are normalised. Each case writes its YAML to a temporary file and loads it
 * through ConfigurationSection, so the parser sees the same map and list types SnakeYAML yields
 * for config.yml.
 */
package dev.eventflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class EventDefinitionTest {

    @TempDir
    Path dir;

    /** Parses {@code yaml} as the section of event "e". */
    private EventDefinition parse(String yaml) throws Exception {
        // The same file is overwritten on each call, so one test can parse several sections in
        // turn.
        Path file = dir.resolve("event.yml");
        Files.writeString(file, yaml);
        return EventDefinition.parse("e", ConfigurationSection.load(file), Logger.getAnonymousLogger());
    }

    @Test
    void skipsAnEventWithoutAValidStart() throws Exception {
        // Null is expected for a missing section, a section without a schedule, a schedule without
        // a start, and a start in a form the parser rejects.
        assertNull(EventDefinition.parse("e", null, Logger.getAnonymousLogger()));
        assertNull(parse("name: No schedule"));
        assertNull(parse("schedule: {duration-minutes: 30}"));
        assertNull(parse("schedule: {start: 6pm}"));
    }

    @Test
    void readsWorldsDaysAndDefaults() throws Exception {
        EventDefinition all = parse("worlds: [lobby, '*', arena]\n"
                + "schedule: {start: '18:00', days: [' saturday', Funday]}");
        // A '*' entry is expected to empty the list, dropping lobby and arena with it, and an
        // empty list lets worldAllowed accept any world name.
        assertTrue(all.worlds().isEmpty());
        assertTrue(all.worldAllowed("anywhere"));
        // ' saturday' is expected to be trimmed and matched ignoring case, while the unknown
        // Funday is dropped rather than failing the event.
        assertEquals(Set.of(DayOfWeek.SATURDAY), all.schedule().days());
        assertEquals("every day at 18:00 for 60 min", parse("schedule: {start: '18:00'}").scheduleSummary());
        assertTrue(all.enabled() && all.announceStart() && all.announceEnd());
        assertEquals("e", all.name());

        EventDefinition nether = parse("worlds: [World_Nether]\nschedule: {start: '18:00'}");
        // World names are expected to match ignoring case.
        assertTrue(nether.worldAllowed("world_nether"));
        assertFalse(nether.worldAllowed("world"));
    }

    @Test
    void clampsOutOfRangeValues() throws Exception {
        EventDefinition low = parse("schedule: {start: '18:00', duration-minutes: 0}\n"
                + "booster: {xp-multiplier: 0.05, drop-multiplier: 50}");
        // Duration is expected to be clamped to between 1 minute and one week, and the multipliers
        // to between 0.1 and 20: 0 becomes 1, 0.05 becomes 0.1, 50 becomes 20 and 20000 becomes
        // 10080.
        assertEquals(1, low.schedule().durationMinutes());
        assertEquals(0.1, low.xpMultiplier());
        assertEquals(20.0, low.dropMultiplier());
        assertEquals(7 * 24 * 60, parse("schedule: {start: '18:00', duration-minutes: 20000}")
                .schedule().durationMinutes());
    }

    @Test
    void normalisesDenyCommands() throws Exception {
        EventDefinition def = parse("schedule: {start: '18:00'}\n"
                + "rules: {deny-commands: [' /Home ', home, '', TPA, 'Essentials:Warp']}");
        // Entries are expected to be trimmed, lower-cased, stripped of a leading slash and of
        // everything up to a colon; blanks and repeats are dropped with first order kept, so '
        // /Home ' and home give a single home.
        assertEquals(List.of("home", "tpa", "warp"), def.denyCommands());
    }
}
