// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.inventory;

/**
 * An amount of one item type, which stacks up to its max stack size.
 */
public final class ItemStack {

    private final String type;
    private final int maxStackSize;
    private int amount;

    public ItemStack(String type, int amount, int maxStackSize) {
        this.type = type;
        this.amount = amount;
        this.maxStackSize = maxStackSize;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(type, amount, maxStackSize);
    }

    /**
     * Written as the server's kill line takes it: type:amount:max.
     */
    @Override
    public String toString() {
        return type + ":" + amount + ":" + maxStackSize;
    }
}
