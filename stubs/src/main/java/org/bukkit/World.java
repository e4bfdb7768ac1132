// Stand-in for the Bukkit API (Spigot 1.20.4 signatures), written for this project; not Bukkit's code.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Item dropItemNaturally(Location location, ItemStack item);
}
