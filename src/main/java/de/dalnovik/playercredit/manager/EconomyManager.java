package de.dalnovik.playercredit.manager;

import de.dalnovik.playercredit.PlayerCreditPlugin;

import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Money goes through Vault's Economy. Without a registered economy isAvailable is false, and
 * callers check it before moving money.
 */
public class EconomyManager {

    private final Economy economy;

    public EconomyManager(PlayerCreditPlugin plugin) {
        // Looked up once, so an economy registered after this point is not seen.
        RegisteredServiceProvider<Economy> registration =
                plugin.getServer().getServicesManager().getRegistration(Economy.class);
        this.economy = registration != null ? registration.getProvider() : null;
    }

    public boolean isAvailable() {
        return economy != null;
    }

    /**
     * The plain number with two decimals; callers add the currency symbol themselves.
     */
    public String format(double amount) {
        // Locale.ROOT always gives a dot as the decimal sign: 510 becomes "510.00" and 1234.5
        // becomes "1234.50".
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    public boolean has(Player player, double amount) {
        // The economy is null when isAvailable is false, so has, withdraw and deposit may only be
        // called when it is true.
        return economy.has(player, amount);
    }

    public void withdraw(Player player, double amount) {
        economy.withdrawPlayer(player, amount);
    }

    /**
     * Takes an OfflinePlayer, so a borrower who is not online can still be paid.
     */
    public void deposit(OfflinePlayer player, double amount) {
        economy.depositPlayer(player, amount);
    }
}
