// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.command;

/**
 * Runs a command.
 */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
