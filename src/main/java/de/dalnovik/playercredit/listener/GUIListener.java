package de.dalnovik.playercredit.listener;

import de.dalnovik.playercredit.PlayerCreditPlugin;
import de.dalnovik.playercredit.gui.PlayerCreditHolder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/**
 * Routes clicks and closes in the plugin's menus to their PlayerCreditHolder. The holder of the top
 * inventory marks a menu as the plugin's own.
 */
public class GUIListener implements Listener {

    private final PlayerCreditPlugin plugin;

    public GUIListener(PlayerCreditPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        // Menus of other plugins, and plain inventories, are left alone.
        if (!(top.getHolder() instanceof PlayerCreditHolder holder)) return;
        // A clicker that is not a Player is ignored, so the holder always gets a Player.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Cancelled first, so no item leaves the menu even when onClick opens another one. The
        // raw slot covers the player's own inventory below the menu too.
        int slot = event.getRawSlot();
        // A click outside the window has a negative raw slot and is still passed to
        // allowsItemPlacement.
        if (!holder.allowsItemPlacement(slot)) {
            event.setCancelled(true);
        }
        // Only clicks on the menu itself reach the holder; raw slots past its size are the
        // player's inventory.
        if (slot >= 0 && slot < top.getSize()) {
            holder.onClick(event, player, slot);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // This also fires when another inventory replaces the menu, so onClose cannot assume the
        // player left the plugin's menus.
        if (event.getInventory().getHolder() instanceof PlayerCreditHolder holder
                && event.getPlayer() instanceof Player player) {
            holder.onClose(player, event);
        }
    }
}
