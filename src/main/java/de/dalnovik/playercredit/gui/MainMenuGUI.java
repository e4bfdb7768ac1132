/*
 * Builds a 27-slot main menu with buttons to request a loan, list the player's own loans and view
 * loan information. For players the approver manager accepts, it adds buttons for pending requests
 * and collateral claims. Clicks map fixed slots to the matching screen, and the approver-only
 * slots check the clicking player again.
 */
package de.dalnovik.playercredit.gui;

import de.dalnovik.playercredit.PlayerCreditPlugin;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * The plugin's main menu.
 */
public class MainMenuGUI implements PlayerCreditHolder {

    private final PlayerCreditPlugin plugin;
    private final Inventory inventory;
    private final Player viewer;

    public MainMenuGUI(final PlayerCreditPlugin plugin, final Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.inventory = plugin.getServer().createInventory(this, 27, plugin.getLang().get("menu.main.title"));
        build(viewer);
    }

    /**
     * Approver status decides at build time whether slots 20 and 24 get buttons; for everyone else
     * they stay filler.
     */
    private void build(final Player viewer) {
        GuiUtil.fill(inventory);

        inventory.setItem(11, GuiUtil.item(Material.GOLD_INGOT,
                plugin.getLang().get("menu.main.request-loan"),
                plugin.getLang().getList("menu.main.request-loan-lore")));
        inventory.setItem(13, GuiUtil.item(Material.BOOK,
                plugin.getLang().get("menu.main.my-loans"),
                plugin.getLang().getList("menu.main.my-loans-lore")));
        inventory.setItem(15, GuiUtil.item(Material.WRITABLE_BOOK,
                plugin.getLang().get("menu.main.info"),
                plugin.getLang().getList("menu.main.info-lore")));

        if (plugin.getApproverManager().isApprover(viewer)) {
            inventory.setItem(20, GuiUtil.item(Material.EMERALD,
                    plugin.getLang().get("menu.main.pending-requests"),
                    plugin.getLang().getList("menu.main.pending-requests-lore")));
            inventory.setItem(24, GuiUtil.item(Material.CHEST,
                    plugin.getLang().get("menu.main.collateral"),
                    plugin.getLang().getList("menu.main.collateral-lore")));
        }
    }

    public void open() {
        viewer.openInventory(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(final InventoryClickEvent event, final Player player, final int slot) {
        // These slot numbers must match the positions used in build.
        switch (slot) {
            case 11:
                new RequestLoanGUI(plugin, player).open();
                break;
            case 13:
                new MyLoansGUI(plugin, player).open();
                break;
            case 15:
                new InfoGUI(plugin, player).open();
                break;
            case 20:
                // Checked again against the clicker, so clicking slot 20 or 24 does nothing for
                // non-approvers.
                if (plugin.getApproverManager().isApprover(player)) {
                    new PendingRequestsGUI(plugin, player).open();
                }
                break;
            case 24:
                if (plugin.getApproverManager().isApprover(player)) {
                    // Collateral claims are opened through the collateral handler rather than by
                    // building CollateralClaimGUI here.
                    plugin.getCollateralHandler().openCollateralClaim(player);
                }
                break;
            default:
                break;
        }
    }
}
