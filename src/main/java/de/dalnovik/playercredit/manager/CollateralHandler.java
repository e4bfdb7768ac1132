/*
 * Opens the collateral-claim screen for a player, first telling them when no defaulted loan still
 * holds collateral items.
 */
package de.dalnovik.playercredit.manager;

import de.dalnovik.playercredit.PlayerCreditPlugin;
import de.dalnovik.playercredit.gui.CollateralClaimGUI;

import org.bukkit.entity.Player;

public class CollateralHandler {

    private final PlayerCreditPlugin plugin;

    public CollateralHandler(PlayerCreditPlugin plugin) {
        this.plugin = plugin;
    }

    public void openCollateralClaim(Player player) {
        // The empty case only sends a notice and does not return, so the screen opens either way.
        if (plugin.getLoanManager().getSeizableCollateral().isEmpty()) {
            player.sendMessage(plugin.getLang().getPrefixed("default_loan.collateral-none"));
        }
        new CollateralClaimGUI(plugin, player).open();
    }
}
