package de.dalnovik.playercredit.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Item helpers shared by every menu. Names and lore may carry raw & colour codes or text that Lang
 * has already coloured; both come out coloured.
 */
public final class GuiUtil {

    private GuiUtil() {
    }

    /**
     * The background of every menu: a glass pane with a blank name, so it shows no tooltip text.
     */
    public static ItemStack filler() {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            pane.setItemMeta(meta);
        }
        return pane;
    }

    /**
     * Overwrites every slot with a fresh pane, so it has to run before a menu's buttons are
     * placed.
     */
    public static void fill(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, filler());
        }
    }

    /**
     * A null lore means the item has none.
     */
    public static ItemStack item(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            describe(meta, name, lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * A back button carries no lore.
     */
    public static ItemStack backButton(String name) {
        return item(Material.ARROW, name, null);
    }

    public static ItemStack playerHead(OfflinePlayer owner, String name, List<String> lore) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // A PLAYER_HEAD item's meta is a SkullMeta, so this cast holds while the material stays
        // PLAYER_HEAD.
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(owner);
            describe(meta, name, lore);
            head.setItemMeta(meta);
        }
        return head;
    }

    /**
     * The name is always set. Lore is set only when given, so a null lore leaves the new item with
     * none.
     */
    private static void describe(ItemMeta meta, String name, List<String> lore) {
        meta.setDisplayName(color(name));
        if (lore != null) {
            List<String> colored = new ArrayList<>();
            for (String line : lore) {
                colored.add(color(line));
            }
            meta.setLore(colored);
        }
    }

    /**
     * Only & followed by a valid code letter becomes a colour. Text that is already coloured
     * passes through unchanged.
     */
    private static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
