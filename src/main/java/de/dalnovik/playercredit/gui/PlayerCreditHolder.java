package de.dalnovik.playercredit.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * Base interface for every plugin GUI.
 *
 * Implementing {@link InventoryHolder} lets the plugin recognise its own
 * inventories without comparing titles.
 */
public interface PlayerCreditHolder extends InventoryHolder {

    /**
     * Called whenever a click happens inside a PlayerCredit inventory.
     *
     * @param event  the bukkit click event
     * @param player who clicked
     * @param slot   which slot was clicked
     */
    void onClick(InventoryClickEvent event, Player player, int slot);

    /**
     * Whether items may be placed into this slot; false by default.
     */
    default boolean allowsItemPlacement(int slot) {
        // Returning false here makes every slot read-only unless an implementation overrides this.
        return false;
    }

    /**
     * Optional hook for GUIs that need to react when they are closed.
     */
    default void onClose(Player player, InventoryCloseEvent event) {
        // default: no-op
    }
}
