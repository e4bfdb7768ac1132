/*
 * Builds a 54-slot chest that lists copies of the collateral items from loans the loan manager
 * reports as seizable, and a click moves the real item out of its loan and into the clicking
 * player's inventory. build fills slots in order and records, in three parallel lists indexed by
 * slot, the loan, the item's position in that loan's collateral list and the stored item itself.
 * onClick uses those lists to find the item and check it again. It then gives the loan a
 * collateral list without that item, saves, hands the item over and opens a freshly built view.
 */
package de.dalnovik.playercredit.gui;

import de.dalnovik.playercredit.PlayerCreditPlugin;
import de.dalnovik.playercredit.model.Loan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * View of every seizable collateral item.
 * Clicking an item gives it to the clicking player.
 */
public class CollateralClaimGUI implements PlayerCreditHolder {

    /**
     * The back button sits in the bottom row, outside slots 0-44 that hold items.
     */
    private static final int SLOT_BACK = 49;

    private final PlayerCreditPlugin plugin;
    private final Player viewer;
    private final Inventory inventory;

    /** Per slot: the loan and the index of the item inside that loan's collateral list. */
    private final List<Loan> loanBySlot = new ArrayList<>();
    /**
     * The three lists are filled together and stay the same length, so entry n in each describes
     * inventory slot n; higher slots hold filler or the back button.
     */
    private final List<Integer> itemIndexBySlot = new ArrayList<>();
    /** The stored item shown in each slot, to tell whether the index still points at it. */
    private final List<ItemStack> itemBySlot = new ArrayList<>();

    public CollateralClaimGUI(final PlayerCreditPlugin plugin, final Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.inventory = plugin.getServer().createInventory(this, 54, plugin.getLang().get("menu.main.collateral"));
        build();
    }

    public void open() {
        viewer.openInventory(inventory);
    }

    private void build() {
        GuiUtil.fill(inventory);
        loanBySlot.clear();
        itemIndexBySlot.clear();
        itemBySlot.clear();

        int slot = 0;
        for (Loan loan : plugin.getLoanManager().getSeizableCollateral()) {
            // Items are placed loan by loan in consecutive slots, and slot < 45 stops placement
            // once the item area is full. Example: with loans holding 30 and 20 items, the first
            // fills slots 0-29, the second fills 30-44 and its last 5 items are not shown.
            for (int i = 0; i < loan.getCollateralItems().size() && slot < 45; i++, slot++) {
                // The display copy is cloned, so the lore line added below changes only what is
                // shown, not the stored collateral item.
                ItemStack display = loan.getCollateralItems().get(i).clone();
                ItemMeta meta = display.getItemMeta();
                if (meta != null) {
                    OfflinePlayer borrower = plugin.getServer().getOfflinePlayer(loan.getBorrower());
                    List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                    lore.add(plugin.getLang().color("&7Loan #" + loan.getId() + " from &f"
                            + (borrower.getName() != null ? borrower.getName() : loan.getBorrower())));
                    meta.setLore(lore);
                    display.setItemMeta(meta);
                }
                inventory.setItem(slot, display);
                loanBySlot.add(loan);
                itemIndexBySlot.add(i);
                // The stored item, not the display clone, is kept so onClick can compare by
                // identity.
                itemBySlot.add(loan.getCollateralItems().get(i));
            }
        }

        inventory.setItem(SLOT_BACK, GuiUtil.backButton(plugin.getLang().get("menu.common.back")));
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(final InventoryClickEvent event, final Player player, final int slot) {
        if (slot == SLOT_BACK) {
            new MainMenuGUI(plugin, player).open();
            return;
        }
        // Slots with no recorded entry, such as filler, are ignored.
        if (slot < 0 || slot >= loanBySlot.size() || loanBySlot.get(slot) == null) {
            return;
        }
        Loan loan = loanBySlot.get(slot);
        int itemIndex = itemIndexBySlot.get(slot);
        List<ItemStack> items = loan.getCollateralItems();
        // The loan's list may have shrunk since this view was built, so a stale index, or one that
        // now points at another item, is rejected instead of handing out the wrong item.
        if (itemIndex < 0 || itemIndex >= items.size() || items.get(itemIndex) != itemBySlot.get(slot)) {
            return;
        }
        ItemStack item = items.get(itemIndex);
        // The loan receives a new list without the claimed item and is saved before the item
        // reaches the player.
        List<ItemStack> remaining = new ArrayList<>(items);
        remaining.remove(itemIndex);
        loan.setCollateralItems(remaining);
        plugin.getLoanManager().save();

        // addItem returns whatever did not fit, and that part is dropped at the player's location.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);
        for (ItemStack drop : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), drop);
        }

        Map<String, String> ph = new HashMap<>();
        ph.put("id", String.valueOf(loan.getId()));
        player.sendMessage(plugin.getLang().getPrefixed("default_loan.collateral-claimed", ph));
        // A new view is built because items after the claimed one moved down one index, which
        // leaves this view's slot mappings stale.
        new CollateralClaimGUI(plugin, player).open();
    }
}
