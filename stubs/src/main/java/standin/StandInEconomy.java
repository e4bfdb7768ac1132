// Stand-in for an economy plugin behind Vault, written for this project; not any plugin's code.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

/** Balances in memory by player UUID; every change is printed. */
public class StandInEconomy implements Economy {

    private final StandInServer server;
    private final Map<UUID, Double> balances = new HashMap<>();

    StandInEconomy(StandInServer server) {
        this.server = server;
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
        report(player);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) return refuse(player, amount, "Cannot withdraw negative funds");
        if (!has(player, amount)) return refuse(player, amount, "Insufficient funds");
        setBalance(player, getBalance(player) - amount);
        return new EconomyResponse(amount, getBalance(player), ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) return refuse(player, amount, "Cannot deposit negative funds");
        setBalance(player, getBalance(player) + amount);
        return new EconomyResponse(amount, getBalance(player), ResponseType.SUCCESS, null);
    }

    private EconomyResponse refuse(OfflinePlayer player, double amount, String why) {
        return new EconomyResponse(amount, getBalance(player), ResponseType.FAILURE, why);
    }

    void report(OfflinePlayer player) {
        String name = player.getName() != null ? player.getName() : player.getUniqueId().toString();
        server.print(String.format(java.util.Locale.ROOT, "  balance of %s: %.2f", name, getBalance(player)));
    }
}
