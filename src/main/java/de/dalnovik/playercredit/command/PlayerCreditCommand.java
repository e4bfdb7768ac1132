/*
 * Handles /playercredit. The first argument "reload", matched without regard to case, rereads
 * config and language for holders of playercredit.admin, even from the console. "collateral" opens
 * the collateral claim for a player who is an approver. Any other input, including no arguments or
 * an unknown word, opens the main menu for a player with playercredit.use. Every branch returns
 * true, so Bukkit never prints the command's usage text.
 */
package de.dalnovik.playercredit.command;

import de.dalnovik.playercredit.PlayerCreditPlugin;
import de.dalnovik.playercredit.gui.MainMenuGUI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayerCreditCommand implements CommandExecutor {

    private final PlayerCreditPlugin plugin;

    public PlayerCreditCommand(PlayerCreditPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("playercredit.admin")) {
                sender.sendMessage(plugin.getLang().getPrefixed("general.no-permission"));
                return true;
            }
            // The config is reloaded before the language, and the confirmation is sent only after
            // both have been re-read.
            plugin.getConfigManager().reload();
            plugin.getLang().load();
            sender.sendMessage(plugin.getLang().getPrefixed("general.reloaded"));
            return true;
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("collateral")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(plugin.getLang().getPrefixed("general.player-only"));
                return true;
            }
            if (!plugin.getApproverManager().isApprover(player)) {
                sender.sendMessage(plugin.getLang().getPrefixed("general.no-permission"));
                return true;
            }
            plugin.getCollateralHandler().openCollateralClaim(player);
            return true;
        }

        // Console senders reach this check when they give no subcommand or an unknown one.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLang().getPrefixed("general.player-only"));
            return true;
        }

        if (!player.hasPermission("playercredit.use")) {
            player.sendMessage(plugin.getLang().getPrefixed("general.no-permission"));
            return true;
        }

        new MainMenuGUI(plugin, player).open();
        return true;
    }
}
