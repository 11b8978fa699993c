// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit;

/**
 * A world of the server, known by its name.
 */
public interface World {

    String getName();
}
