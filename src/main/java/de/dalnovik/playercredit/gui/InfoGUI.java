/*
 * Shows one book that summarises the configured policy text and the loan bounds for amount,
 * interest and duration. Viewers with playercredit.admin also get a button that closes the menu
 * and passes the player to the book edit manager to edit the policy. The permission is checked on
 * the viewer when the menu is built and checked again on the clicker when the button is used.
 */
package de.dalnovik.playercredit.gui;

import de.dalnovik.playercredit.PlayerCreditPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * "Information" GUI: shows the configured borrowing policy and
 * the configurable loan bounds (amount, interest, duration). Players with the
 * {@code playercredit.admin} permission can start editing the policy from here.
 */
public class InfoGUI implements PlayerCreditHolder {

    private static final int SLOT_INFO = 22;
    private static final int SLOT_EDIT_POLICY = 31;
    private static final int SLOT_BACK = 49;

    private final PlayerCreditPlugin plugin;
    private final Inventory inventory;
    private final Player viewer;

    public InfoGUI(final PlayerCreditPlugin plugin, final Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.inventory = plugin.getServer().createInventory(this, 54, plugin.getLang().get("menu.info.title"));
        build();
    }

    private void build() {
        GuiUtil.fill(inventory);

        // Each policy line is passed as the "line" placeholder to the menu.info.line-item
        // template, giving one lore line per policy line.
        List<String> lines = plugin.getConfigManager().policyLines();
        List<String> lore = new ArrayList<>();
        for (String line : lines) {
            Map<String, String> ph = new HashMap<>();
            ph.put("line", line);
            lore.add(plugin.getLang().get("menu.info.line-item", ph));
        }
        // A blank lore line separates the policy text from the bounds below it.
        lore.add(" ");
        // The amount bounds are cast to int, which drops any fraction (99.9 shows as 99), while
        // the interest bounds print as doubles.
        lore.add(plugin.getLang().color("&7Amount: &f"
                + (int) plugin.getConfigManager().minAmount() + " - "
                + (int) plugin.getConfigManager().maxAmount()
                + plugin.getConfigManager().currencySymbol()));
        lore.add(plugin.getLang().color("&7Interest: &f"
                + plugin.getConfigManager().minInterest() + "% - "
                + plugin.getConfigManager().maxInterest() + "%"));
        lore.add(plugin.getLang().color("&7Duration: &f"
                + plugin.getConfigManager().minDurationDays() + " - "
                + plugin.getConfigManager().maxDurationDays() + " days"));

        inventory.setItem(SLOT_INFO, GuiUtil.item(Material.WRITTEN_BOOK, plugin.getLang().get("menu.main.info"), lore));

        // Whether the edit button appears depends on the viewer's permission at build time;
        // without it, slot 31 stays filler.
        if (viewer.hasPermission("playercredit.admin")) {
            inventory.setItem(SLOT_EDIT_POLICY, GuiUtil.item(Material.WRITABLE_BOOK,
                    plugin.getLang().get("menu.info.edit-policy"),
                    plugin.getLang().getList("menu.info.edit-policy-lore")));
        }

        inventory.setItem(SLOT_BACK, GuiUtil.backButton(plugin.getLang().get("menu.common.back")));
    }

    public void open() {
        viewer.openInventory(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(final InventoryClickEvent event, final Player player, final int slot) {
        if (slot == SLOT_BACK) {
            new MainMenuGUI(plugin, player).open();
        } else if (slot == SLOT_EDIT_POLICY && player.hasPermission("playercredit.admin")) {
            // The inventory is closed before policy editing begins.
            player.closeInventory();
            plugin.getBookEditManager().beginPolicyEdit(player);
        }
    }
}
