// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * A player typed a command line (with its leading '/'); a cancelled one is not run.
 */
public final class PlayerCommandPreprocessEvent {

    private final Player player;
    private final String message;
    private boolean cancelled;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
