// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.event;

/**
 * When a handler runs among the others.
 */
public enum EventPriority {
    LOWEST
}
