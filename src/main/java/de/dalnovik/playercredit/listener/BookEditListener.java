package de.dalnovik.playercredit.listener;

import de.dalnovik.playercredit.PlayerCreditPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class BookEditListener implements Listener {

    private final PlayerCreditPlugin plugin;

    public BookEditListener(PlayerCreditPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEditBook(PlayerEditBookEvent event) {
        // Only book edits started through the policy editor are handled here. Any other book edit
        // passes through untouched.
        if (!plugin.getBookEditManager().isEditingPolicy(event.getPlayer().getUniqueId())) return;
        plugin.getBookEditManager().completePolicyEdit(event.getPlayer(), event.getNewBookMeta().getPages());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the session on quit gives the held item back, and a later book edit by the same
        // player is not taken as a policy edit.
        plugin.getBookEditManager().cancelPolicyEdit(event.getPlayer().getUniqueId());
    }
}
