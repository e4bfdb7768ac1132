/*
 * Decides whether a player may approve loans, by holding the configured permission or by being on
 * the configured name list.
 */
package de.dalnovik.playercredit.manager;

import de.dalnovik.playercredit.PlayerCreditPlugin;

import org.bukkit.entity.Player;

public class ApproverManager {

    private final PlayerCreditPlugin plugin;

    public ApproverManager(PlayerCreditPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isApprover(Player player) {
        if (player.hasPermission(plugin.getConfigManager().approverPermission())) return true;
        // Names match case-insensitively, so a listed "Steve" admits "steve"; the list is read
        // only when the permission check fails.
        return plugin.getConfigManager().approverPlayers().stream()
                .anyMatch(name -> name.equalsIgnoreCase(player.getName()));
    }
}
