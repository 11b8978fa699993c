/*
 * Drives EventStateMachine tick by tick with one daily 18:00 to 19:00 event and countdown marks at
 * 5 and 10 minutes, checking which actions each moment yields. Each action is rendered as its
 * type, with the countdown minutes appended when above zero. The machine keeps state between
 * ticks, so each test's calls must run in the order written, on a fresh machine per test.
 */
package dev.eventflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

final class EventStateMachineTest {

    /** Every day 18:00 for 60 minutes. */
    private static final List<EventDefinition> EVENTS = List.of(new EventDefinition("e", "E", true, Set.of(),
            new EventSchedule(Set.of(), LocalTime.of(18, 0), 60), 1.0, 1.0, List.of(), true, true));

    private final EventStateMachine machine = new EventStateMachine();

    private List<String> tick(int hour, int minute, int second) {
        return machine.tick(EVENTS, LocalDateTime.of(2026, 12, 19, hour, minute, second), List.of(5, 10)).stream()
                .map(action -> action.type() + (action.countdownMinutes() > 0 ? " " + action.countdownMinutes() : ""))
                .toList();
    }

    @Test
    void countsDownOnceThenStartsAndEnds() {
        assertEquals(List.of(), tick(17, 49, 0));
        // At 17:49 eleven minutes remain, matching neither mark, while 17:50 hits the 10-minute
        // mark exactly.
        assertEquals(List.of("COUNTDOWN 10"), tick(17, 50, 0));
        // 9 min 30 s rounds up to 10 again, which was announced already.
        assertEquals(List.of(), tick(17, 50, 30));
        assertEquals(List.of("COUNTDOWN 5"), tick(17, 55, 0));
        assertEquals(List.of("START"), tick(18, 0, 0));
        assertEquals(List.of(), tick(18, 30, 0));
        assertEquals(List.of("END"), tick(19, 0, 0));
    }

    @Test
    void endsOnlyAWindowWhoseStartWasAnnounced() {
        // At 17:59 one minute remains, which matches no mark, and the window has not started, so
        // no start is recorded to end later.
        assertEquals(List.of(), tick(17, 59, 0));
        // The whole window passed between two ticks.
        assertEquals(List.of(), tick(19, 1, 0));
    }
}
