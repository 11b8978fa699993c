// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.command;

import java.util.List;

/**
 * Completes the argument being typed.
 */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
