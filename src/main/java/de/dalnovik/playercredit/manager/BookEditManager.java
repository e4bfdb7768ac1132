package de.dalnovik.playercredit.manager;

import de.dalnovik.playercredit.PlayerCreditPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

/**
 * Tracks players who edit the policy text through a writable book placed in their held slot.
 */
public class BookEditManager {

    private final PlayerCreditPlugin plugin;

    /**
     * Remembers which slot got the book and what item was there, so that item can be put back.
     */
    private static class Session {
        final int slot;
        final ItemStack previousItem;
        Session(int slot, ItemStack previousItem) {
            this.slot = slot;
            this.previousItem = previousItem;
        }
    }

    private final Map<UUID, Session> policyEdits = new HashMap<>();

    public BookEditManager(PlayerCreditPlugin plugin) {
        this.plugin = plugin;
    }

    public void beginPolicyEdit(Player player) {
        // An edit already open is ended first, so its saved item goes back before the held slot
        // is read again and the book is not remembered as the player's item.
        cancelPolicyEdit(player.getUniqueId());
        ItemStack book = new ItemStack(Material.WRITABLE_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();
        if (meta != null) {
            List<String> pages = plugin.getConfigManager().policyLines();
            // An empty policy still yields one blank page, so the book opens with a page to write
            // on.
            meta.setPages(pages.isEmpty() ? List.of("") : pages);
            book.setItemMeta(meta);
        }

        int slot = player.getInventory().getHeldItemSlot();
        ItemStack previous = player.getInventory().getItem(slot);
        // The held item is recorded before the book replaces it. Reversing these steps would store
        // the book itself.
        policyEdits.put(player.getUniqueId(), new Session(slot, previous));

        player.getInventory().setItem(slot, book);
        player.sendMessage(plugin.getLang().getPrefixed("general.book-edit-instructions"));
    }

    public boolean isEditingPolicy(UUID playerId) {
        return policyEdits.containsKey(playerId);
    }

    public void completePolicyEdit(Player player, List<String> newPages) {
        // Removing the session first ends the edit, so a repeated edit event is not treated as a
        // policy edit.
        Session session = policyEdits.remove(player.getUniqueId());
        plugin.getConfigManager().setPolicyLines(newPages);
        player.sendMessage(plugin.getLang().getPrefixed("general.policy-saved"));

        if (session != null) {
            // Swap the edited book back for the item the player held before, one tick later
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // The old item goes back only if the slot still holds a book, so an item moved in
                // meanwhile is not overwritten.
                ItemStack current = player.getInventory().getItem(session.slot);
                if (current != null && (current.getType() == Material.WRITABLE_BOOK
                        || current.getType() == Material.WRITTEN_BOOK)) {
                    player.getInventory().setItem(session.slot, session.previousItem);
                }
            });
        }
    }

    /**
     * Ends the edit and puts the saved item back at once if the slot still holds the book.
     */
    public void cancelPolicyEdit(UUID playerId) {
        Session session = policyEdits.remove(playerId);
        Player player = plugin.getServer().getPlayer(playerId);
        if (session != null && player != null) {
            ItemStack current = player.getInventory().getItem(session.slot);
            if (current != null && current.getType() == Material.WRITABLE_BOOK) {
                player.getInventory().setItem(session.slot, session.previousItem);
            }
        }
    }
}
