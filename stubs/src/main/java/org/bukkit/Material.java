// Stand-in for the Bukkit API (Spigot 1.20.4 signatures), written for this project; not Bukkit's code.
package org.bukkit;

/** The materials this project names, with their stack sizes. */
public enum Material {
    AIR(0), ARROW(64), BARRIER(64), BOOK(64), CHEST(64), CLOCK(64), DIAMOND(64), DIAMOND_SWORD(1),
    EMERALD(64), GOLD_BLOCK(64), GOLD_INGOT(64), GOLD_NUGGET(64), GRAY_STAINED_GLASS_PANE(64),
    IRON_INGOT(64), IRON_NUGGET(64), LIME_DYE(64), LIME_WOOL(64), OAK_SIGN(16), PAPER(64),
    PLAYER_HEAD(64), RED_DYE(64), RED_WOOL(64), STONE(64), SUNFLOWER(64), WRITABLE_BOOK(1),
    WRITTEN_BOOK(16);

    private final int maxStack;

    Material(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * A "minecraft:" prefix gives null here; Bukkit strips it.
     */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase().replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
