// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.command;

/**
 * Whoever runs a command: the console or a player.
 */
public interface CommandSender {

    void sendMessage(String message);
}
