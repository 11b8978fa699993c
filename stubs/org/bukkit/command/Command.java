// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.command;

/**
 * A command that senders run by name.
 */
public abstract class Command {
}
