/*
 * Checks EventSchedule's window arithmetic around a fixed Saturday 23:00: which window contains a
 * given moment, how a window runs across midnight, and which start nextAfter picks.
 */
package dev.eventflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Set;

import org.junit.jupiter.api.Test;

final class EventScheduleTest {

    /** Saturday 2026-12-19, 23:00. */
    private static final LocalDateTime SATURDAY_23 = LocalDateTime.of(2026, 12, 19, 23, 0);

    @Test
    void windowRunsPastMidnightAndTheDayFilterAppliesToItsStartDay() {
        EventSchedule schedule = new EventSchedule(Set.of(DayOfWeek.SATURDAY), LocalTime.of(23, 0), 120);
        // A 120-minute window from Saturday 23:00 still contains Sunday 00:30, since the day
        // filter is tested against the window's start day, not the moment.
        assertEquals(new EventSchedule.Window(SATURDAY_23, SATURDAY_23.plusHours(2)),
                schedule.containing(SATURDAY_23.plusMinutes(90)));
        // The end is exclusive, and Sunday's own 23:00 is filtered out.
        assertNull(schedule.containing(SATURDAY_23.plusHours(2)));
        assertNull(schedule.containing(SATURDAY_23.plusHours(24).plusMinutes(30)));

        EventSchedule longer = new EventSchedule(Set.of(DayOfWeek.SATURDAY), LocalTime.of(23, 0), 2000);
        // A 2000-minute window, over 33 hours, still belongs to the Saturday start at 1999
        // minutes, its last minute before the end.
        assertEquals(SATURDAY_23, longer.containing(SATURDAY_23.plusMinutes(1999)).start());
    }

    @Test
    void nextAfterIsStrictlyAfterNow() {
        EventSchedule daily = new EventSchedule(Set.of(), LocalTime.of(23, 0), 60);
        assertEquals(SATURDAY_23, daily.nextAfter(SATURDAY_23.minusSeconds(1)).start());
        // A start equal to now does not count as next, so at 23:00 exactly the next start is
        // Sunday 23:00.
        assertEquals(SATURDAY_23.plusDays(1), daily.nextAfter(SATURDAY_23).start());

        EventSchedule mondays = new EventSchedule(Set.of(DayOfWeek.MONDAY), LocalTime.of(23, 0), 60);
        // Saturday plus two days is the first Monday 23:00.
        assertEquals(SATURDAY_23.plusDays(2), mondays.nextAfter(SATURDAY_23).start());
    }
}
