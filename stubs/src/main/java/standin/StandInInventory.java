// Stand-in for a Minecraft server's inventory, written for this project; not a real server's code.
package standin;

import java.util.HashMap;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A chest menu or a player's own inventory; only a player's uses the held slot. */
public class StandInInventory implements PlayerInventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public InventoryHolder getHolder() { return holder; }
    /**
     * Always 0 here, while a Bukkit player inventory reports the hotbar slot being held, 0 to 8.
     */
    @Override public int getHeldItemSlot() { return 0; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item;
    }

    /** Tops up similar stacks, then fills empty slots; returns what did not fit, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            // A null stack fails here with a NullPointerException, where Bukkit's addItem rejects
            // it with an IllegalArgumentException.
            int remaining = stack.getAmount();
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (items[slot] != null && items[slot].isSimilar(stack)) {
                    int moved = Math.min(remaining, stack.getMaxStackSize() - items[slot].getAmount());
                    if (moved > 0) {
                        items[slot].setAmount(items[slot].getAmount() + moved);
                        remaining -= moved;
                    }
                }
            }
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack placed = stack.clone();
                    placed.setAmount(Math.min(remaining, stack.getMaxStackSize()));
                    items[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack left = stack.clone();
                left.setAmount(remaining);
                leftover.put(i, left);
            }
        }
        return leftover;
    }
}
