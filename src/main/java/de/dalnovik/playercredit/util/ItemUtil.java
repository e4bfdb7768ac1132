package de.dalnovik.playercredit.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Turns a list of items into one Base64 string for loans.yml and back: the count, then each item.
 */
public final class ItemUtil {

    private ItemUtil() {
    }

    public static String serializeList(List<ItemStack> items) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            // The count goes first so the reader knows how many objects follow.
            out.writeInt(items.size());
            for (ItemStack item : items) {
                out.writeObject(item);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not serialize items", e);
        }
        // Read only after the try block has closed the stream, so all written bytes are flushed.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * An empty string, which load passes for a loan stored without items, gives an empty list.
     */
    public static List<ItemStack> deserializeList(String data) {
        List<ItemStack> items = new ArrayList<>();
        // Both null and empty input give an empty list.
        if (data == null || data.isEmpty()) return items;
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(
                new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                // A null entry in the written list reads back as null.
                items.add((ItemStack) in.readObject());
            }
        } catch (IOException | ClassNotFoundException e) {
            // Malformed Base64 makes decode throw IllegalArgumentException, which is not wrapped
            // here.
            throw new IllegalStateException("Could not read items", e);
        }
        return items;
    }
}
