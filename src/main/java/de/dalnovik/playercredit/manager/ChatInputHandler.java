/*
 * Turns a player's typed chat text into a non-negative number, messaging the player and returning
 * null when it cannot.
 */
package de.dalnovik.playercredit.manager;

import de.dalnovik.playercredit.PlayerCreditPlugin;

import org.bukkit.entity.Player;

public class ChatInputHandler {

    private final PlayerCreditPlugin plugin;

    public ChatInputHandler(PlayerCreditPlugin plugin) {
        this.plugin = plugin;
    }

    public Double parseDouble(Player player, String raw) {
        try {
            // Commas become dots so "2,5" parses as 2.5; "-3", "NaN" and "Infinity" parse here but
            // are rejected by the check below.
            double value = Double.parseDouble(raw.trim().replace(",", "."));
            if (Double.isNaN(value) || Double.isInfinite(value) || value < 0) {
                player.sendMessage(plugin.getLang().getPrefixed("general.invalid-number"));
                return null;
            }
            return value;
        } catch (NumberFormatException e) {
            player.sendMessage(plugin.getLang().getPrefixed("general.invalid-number"));
            return null;
        }
    }
}
