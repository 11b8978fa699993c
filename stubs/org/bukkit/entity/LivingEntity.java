// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.entity;

import org.bukkit.World;

/**
 * A mob or player in a world.
 */
public class LivingEntity {

    private final World world;
    private final Player killer;

    public LivingEntity(World world, Player killer) {
        this.world = world;
        this.killer = killer;
    }

    public World getWorld() {
        return world;
    }

    /**
     * The player who killed this entity, or null.
     */
    public Player getKiller() {
        return killer;
    }
}
