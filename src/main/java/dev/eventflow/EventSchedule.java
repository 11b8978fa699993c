package dev.eventflow;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.EnumSet;
import java.util.Set;

/**
 * Pure scheduling logic for one event: which weekdays it runs on, its daily start time, and its duration.
 *
 * <p>The day filter applies to the event's *start* day: an event that starts Saturday 23:00 for 120 minutes
 * runs into Sunday 00:00–01:00. Because of that, "is an event running at time T" is answered by checking the
 * windows that started on T's day and on as many earlier days as the duration can span.
 */
final class EventSchedule {

    /**
     * One concrete occurrence: {@code [start, end)} in real time.
     */
    record Window(LocalDateTime start, LocalDateTime end) {
        /**
         * True if {@code now} falls inside [start, end).
         */
        boolean contains(LocalDateTime now) {
            // Half-open: at exactly 'end' the occurrence is over, and the next can start at that
            // same instant.
            return !now.isBefore(start) && now.isBefore(end);
        }
    }

    private final Set<DayOfWeek> days; // empty = every day
    private final LocalTime start;
    private final int durationMinutes;

    EventSchedule(Set<DayOfWeek> days, LocalTime start, int durationMinutes) {
        // EnumSet.copyOf throws on an empty collection, so "every day" is kept as an empty
        // Set.of().
        this.days = days.isEmpty() ? Set.of() : EnumSet.copyOf(days);
        this.start = start;
        this.durationMinutes = durationMinutes;
    }

    Set<DayOfWeek> days() {
        return days;
    }

    LocalTime start() {
        return start;
    }

    int durationMinutes() {
        return durationMinutes;
    }

    boolean dayAllowed(LocalDate date) {
        return days.isEmpty() || days.contains(date.getDayOfWeek());
    }

    /**
     * Start instant for {@code date}'s day, or null if the day is filtered out.
     */
    private LocalDateTime startOn(LocalDate date) {
        return dayAllowed(date) ? date.atTime(start) : null;
    }

    /**
     * The window that starts on {@code date}, regardless of when it is relative to now. Null if the day is filtered out.
     */
    private Window windowOn(LocalDate date) {
        LocalDateTime s = startOn(date);
        // The end may fall on a later date; the day filter only checks the start day.
        return s == null ? null : new Window(s, s.plusMinutes(durationMinutes));
    }

    /**
     * The occurrence running at {@code now}, or null. Checks today's window first, then the windows of earlier
     * days that may still be running (events that started on a previous day and run past midnight).
     */
    Window containing(LocalDateTime now) {
        LocalDate date = now.toLocalDate();
        // Number of earlier days whose window can still reach into today.
        long daysBack = (durationMinutes + 1439L) / 1440L;
        for (long i = 0; i <= daysBack; i++) {
            Window window = windowOn(date.minusDays(i));
            if (window != null && window.contains(now)) {
                return window;
            }
        }
        return null;
    }

    /**
     * The next occurrence whose start is strictly after {@code now} (today's window if it hasn't started yet,
     * otherwise the next allowed day). Null if no day is allowed within a year.
     */
    Window nextAfter(LocalDateTime now) {
        LocalDate date = now.toLocalDate();
        LocalDateTime todayStart = startOn(date);
        // Strictly after: at exactly the start time, today's window counts as running, not as
        // next.
        if (todayStart != null && todayStart.isAfter(now)) {
            return new Window(todayStart, todayStart.plusMinutes(durationMinutes));
        }
        // An event may only run on some weekdays; a year is a safe bound for any valid config.
        for (int i = 1; i <= 366; i++) {
            LocalDateTime s = startOn(date.plusDays(i));
            if (s != null) {
                return new Window(s, s.plusMinutes(durationMinutes));
            }
        }
        return null;
    }
}
