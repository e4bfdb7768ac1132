package de.dalnovik.playercredit.listener;

import de.dalnovik.playercredit.PlayerCreditPlugin;
import de.dalnovik.playercredit.manager.PendingChatInput;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Hands a player's next chat line to the prompt that waits for it. Chat with nothing waiting passes
 * untouched.
 */
public class ChatInputListener implements Listener {

    private final PlayerCreditPlugin plugin;

    public ChatInputListener(PlayerCreditPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        PendingChatInput input = plugin.getSessionManager().popChatInput(event.getPlayer().getUniqueId());
        // No prompt is waiting for this player, so the chat goes out as usual.
        if (input == null) return;
        // The answer is not shown to other players.
        event.setCancelled(true);
        // Read on the async thread before scheduling, and the lambda carries the plain string.
        String message = event.getMessage();
        // The event is async, and the callbacks open inventories, so they run on the main thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // "cancel" in any case and with surrounding spaces aborts. Any other text is submitted
            // untrimmed.
            if (message.trim().equalsIgnoreCase("cancel")) {
                input.cancel();
            } else {
                input.submit(message);
            }
        });
    }
}
