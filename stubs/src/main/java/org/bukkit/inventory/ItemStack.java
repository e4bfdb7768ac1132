// Stand-in for the Bukkit API (Spigot 1.20.4 signatures), written for this project; not Bukkit's code.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** Plain data: type, amount and meta. Serializable so that BukkitObjectOutputStream can write it. */
public class ItemStack implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private final Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta; changes reach the stack only through setItemMeta. Null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta != null ? meta.clone() : new Meta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : (Meta) itemMeta.clone();
        // Always true here, and the meta is stored for any material, while Bukkit returns false
        // when the meta does not apply to the stack's type.
        return true;
    }

    /** Same type and meta, any amount. */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && stack.type == type
                && Objects.equals(meta == null ? new Meta() : meta, stack.meta == null ? new Meta() : stack.meta);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack other && other.amount == amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta != null ? ", " + meta : "") + "}";
    }

    /** One meta for every kind of item: a name, lore, book pages and a skull owner. */
    private static final class Meta implements BookMeta, SkullMeta, Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Because this one class implements both BookMeta and SkullMeta, a cast to either succeeds
         * for any non-air item, whereas Bukkit's meta type depends on the material.
         */
        private String displayName;
        private List<String> lore;
        private List<String> pages = new ArrayList<>();
        private UUID owner;

        @Override public boolean hasDisplayName() { return displayName != null; }
        @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
        @Override public void setDisplayName(String name) { this.displayName = name; }
        @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
        @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
        @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
        @Override public List<String> getPages() { return new ArrayList<>(pages); }
        @Override public void setPages(List<String> pages) { this.pages = new ArrayList<>(pages); }

        @Override
        public boolean setOwningPlayer(OfflinePlayer player) {
            this.owner = player == null ? null : player.getUniqueId();
            return true;
        }

        @Override
        public Meta clone() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.setLore(lore);
            copy.setPages(pages);
            copy.owner = owner;
            return copy;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Meta m && Objects.equals(displayName, m.displayName)
                    && Objects.equals(lore, m.lore) && pages.equals(m.pages) && Objects.equals(owner, m.owner);
        }

        @Override
        public int hashCode() {
            return Objects.hash(displayName, lore, pages, owner);
        }

        @Override
        public String toString() {
            return "name=" + displayName + ", lore=" + lore + ", pages=" + pages;
        }
    }
}
