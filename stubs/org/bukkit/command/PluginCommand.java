// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.command;

import java.util.List;

/**
 * A command declared in plugin.yml, run by the executor the plug-in sets.
 */
public final class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        executor.onCommand(sender, this, label, args);
    }

    /**
     * Completions from the executor when it is a TabCompleter, else none.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return executor instanceof TabCompleter completer
                ? completer.onTabComplete(sender, this, alias, args)
                : List.of();
    }
}
