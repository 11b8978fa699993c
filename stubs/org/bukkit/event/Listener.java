// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.event;

/**
 * Marks a class whose {@link EventHandler} methods receive events.
 */
public interface Listener {
}
