// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.entity;

import java.util.function.Consumer;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * A player in a world; what is sent to it goes to the given output.
 */
public final class Player extends LivingEntity implements CommandSender {

    private final Consumer<String> output;

    public Player(World world, Consumer<String> output) {
        super(world, null);
        this.output = output;
    }

    @Override
    public void sendMessage(String message) {
        output.accept(message);
    }
}
