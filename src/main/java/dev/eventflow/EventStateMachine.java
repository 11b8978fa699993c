/*
 * Turns each enabled event's schedule into one-shot announcements on each tick: a start while a
 * window is active, countdowns at given minute marks before the next window, and an end for a
 * passed window whose start was announced. State kept per event id records the tracked window and
 * what was already announced, so repeated ticks don't repeat actions; reset forgets it all.
 */
package dev.eventflow;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class EventStateMachine {
    enum Type {START, COUNTDOWN, END}

    record Action(EventDefinition event, EventSchedule.Window window, Type type, int countdownMinutes) {
    }

    private static final class State {
        EventSchedule.Window window;
        boolean startAnnounced;
        final Set<Integer> announcedMarks = new HashSet<>();
    }

    /**
     * Keyed by event id; an entry is replaced whenever that event's target window changes.
     */
    private final Map<String, State> states = new HashMap<>();

    void reset() {
        states.clear();
    }

    List<Action> tick(List<EventDefinition> events, LocalDateTime now, List<Integer> countdownMinutes) {
        List<Action> actions = new ArrayList<>();
        for (EventDefinition event : events) {
            if (!event.enabled()) {
                continue;
            }

            EventSchedule.Window active = event.containing(now);
            // An active window wins; otherwise the next upcoming one is tracked.
            EventSchedule.Window target = active != null ? active : event.nextAfter(now);
            if (target == null) {
                continue;
            }

            State state = states.get(event.id());
            if (state == null || !state.window.equals(target)) {
                // The tracked window is over: announce its end once, if its start was announced
                if (state != null && state.startAnnounced && !now.isBefore(state.window.end())) {
                    actions.add(new Action(event, state.window, Type.END, 0));
                }
                // A fresh state clears the start flag and announced marks for the new window.
                state = new State();
                state.window = target;
                states.put(event.id(), state);
            }

            if (active != null) {
                if (!state.startAnnounced) {
                    state.startAnnounced = true;
                    actions.add(new Action(event, active, Type.START, 0));
                }
                // No countdowns while a window is active.
                continue;
            }

            long secondsUntil = Duration.between(now, target.start()).getSeconds();
            // Round up to whole minutes
            int minutesUntil = (int) ((secondsUntil + 59L) / 60L);
            for (int mark : countdownMinutes) {
                // The set's add returns false for a mark already announced, so each mark fires
                // once per window, even if it is listed twice.
                if (minutesUntil == mark && state.announcedMarks.add(mark)) {
                    actions.add(new Action(event, target, Type.COUNTDOWN, mark));
                }
            }
        }
        return actions;
    }
}
