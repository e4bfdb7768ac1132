// Stand-in for the Bukkit API (Spigot 1.20.4 signatures), written for this project; not Bukkit's code.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Flattened: the members of InventoryInteractEvent and InventoryEvent sit here. */
public class InventoryClickEvent extends Event implements Cancellable {

    /**
     * Unlike Bukkit, a raw slot outside the view, such as a click beside the window, gets no
     * special case and goes straight to the top inventory.
     */
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }

    public ItemStack getCurrentItem() {
        Inventory top = view.getTopInventory();
        return rawSlot < top.getSize() ? top.getItem(rawSlot)
                : view.getBottomInventory().getItem(rawSlot - top.getSize());
    }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
