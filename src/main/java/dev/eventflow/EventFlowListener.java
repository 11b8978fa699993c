package dev.eventflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Applies active booster rules (xp + drops) and per-event command blocking. Conditions are evaluated live from
 * the configured schedules, so there is no dual state to fall out of sync.
 */
final class EventFlowListener implements Listener {

    private final EventFlow plugin;

    EventFlowListener(EventFlow plugin) {
        this.plugin = plugin;
    }

    /**
     * Only deaths caused by a player killer are boosted.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityDeath(EntityDeathEvent event) {
        // getKiller is null for non-player deaths, and instanceof is false on null.
        if (!(event.getEntity().getKiller() instanceof Player)) {
            return;
        }
        EventFlow.Booster booster = plugin.boostersIn(event.getEntity().getWorld().getName());
        if (booster == null) {
            return;
        }

        if (booster.xpMultiplier() != 1.0) {
            // Rounded in long and capped at Integer.MAX_VALUE: 7 xp × 2.5 = 17.5 becomes 18.
            long boosted = Math.round(event.getDroppedExp() * booster.xpMultiplier());
            event.setDroppedExp((int) Math.min(Integer.MAX_VALUE, boosted));
        }

        if (booster.dropMultiplier() != 1.0) {
            multiplyDrops(event, booster.dropMultiplier());
        }
    }

    /**
     * Multiplies each dropped stack's amount, splitting overflow into proper maxStackSize stacks.
     */
    private static void multiplyDrops(EntityDeathEvent event, double multiplier) {
        // Copied before the event's list is cleared and refilled.
        List<ItemStack> original = new ArrayList<>(event.getDrops());
        if (original.isEmpty()) {
            return;
        }

        List<ItemStack> boosted = new ArrayList<>();
        for (ItemStack stack : original) {
            // Rounded per stack: 3 × 0.1 becomes 0, so the item disappears. 40 × 10 = 400 with max
            // 64 gives six stacks of 64 and one of 16.
            long amount = Math.round(stack.getAmount() * multiplier);
            int remaining = (int) Math.max(0, Math.min(Integer.MAX_VALUE, amount));

            int maxStack = stack.getMaxStackSize();
            while (remaining > 0) {
                ItemStack copy = stack.clone();
                int take = Math.min(remaining, maxStack);
                copy.setAmount(take);
                boosted.add(copy);
                remaining -= take;
            }
        }

        event.getDrops().clear();
        event.getDrops().addAll(boosted);
    }

    /**
     * Blocks commands listed in an active event's rules.deny-commands.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        String message = event.getMessage();
        // Needs a leading '/' and at least one more character.
        if (message == null || message.length() < 2 || message.charAt(0) != '/') {
            return;
        }
        String body = message.substring(1);
        int space = body.indexOf(' ');
        // Only the first word, lower-cased and without '/' or a namespace prefix, is compared:
        // "/Home bed" and "/essentials:home" become "home".
        String command = (space < 0 ? body : body.substring(0, space)).toLowerCase(Locale.ROOT);
        command = command.substring(command.indexOf(':') + 1);

        for (EventDefinition def : plugin.activeEventsIn(event.getPlayer().getWorld().getName())) {
            if (def.denyCommands().contains(command)) {
                event.setCancelled(true);
                String text = plugin.message("denied-command",
                        "command", command, "event", def.name());
                event.getPlayer().sendMessage(ColorUtil.color(text));
                // The first matching active event blocks the command and names itself in the
                // message.
                return;
            }
        }
    }
}
