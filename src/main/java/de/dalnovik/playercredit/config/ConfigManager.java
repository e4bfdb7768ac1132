/*
 * Wraps the plugin's config.yml as typed getters, each with a fallback that is used when its key
 * is absent. Nothing is cached: every call reads plugin.getConfig() afresh, so callers see new
 * values on their next call after reload() without being rebuilt. Interest values are percentages,
 * so 5.0 means five percent, and durations are whole days.
 */
package de.dalnovik.playercredit.config;

import de.dalnovik.playercredit.PlayerCreditPlugin;

import java.util.List;

public class ConfigManager {

    private final PlayerCreditPlugin plugin;

    public ConfigManager(PlayerCreditPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * reloadConfig replaces the in-memory config with the file on disk, which discards any set()
     * call that was not saved.
     */
    public void reload() {
        plugin.reloadConfig();
    }

    public String currencySymbol() {
        return plugin.getConfig().getString("currency-symbol", "$");
    }

    public double defaultInterest() {
        return plugin.getConfig().getDouble("interest.default-percent", 5.0);
    }

    /**
     * Each minimum and maximum is read on its own. Callers clamp with Math.max(min, Math.min(max,
     * v)), which yields min whenever min is configured above max.
     */
    public double minInterest() {
        return plugin.getConfig().getDouble("interest.min-percent", 0.0);
    }

    public double maxInterest() {
        return plugin.getConfig().getDouble("interest.max-percent", 25.0);
    }

    public boolean allowCustomRate() {
        return plugin.getConfig().getBoolean("interest.allow-player-custom-rate", true);
    }

    public double minAmount() {
        return plugin.getConfig().getDouble("loan.min-amount", 100.0);
    }

    public double maxAmount() {
        return plugin.getConfig().getDouble("loan.max-amount", 100000.0);
    }

    public int maxActiveLoans() {
        return plugin.getConfig().getInt("loan.max-active-loans-per-player", 1);
    }

    public int defaultDurationDays() {
        return plugin.getConfig().getInt("loan.default-duration-days", 7);
    }

    public int minDurationDays() {
        return plugin.getConfig().getInt("loan.min-duration-days", 1);
    }

    public int maxDurationDays() {
        return plugin.getConfig().getInt("loan.max-duration-days", 30);
    }

    public boolean allowCustomDuration() {
        return plugin.getConfig().getBoolean("loan.allow-player-custom-duration", true);
    }

    public boolean requireReason() {
        return plugin.getConfig().getBoolean("loan.require-reason", true);
    }

    public boolean requireCollateral() {
        return plugin.getConfig().getBoolean("loan.require-collateral", false);
    }

    public List<String> policyLines() {
        // getStringList returns an empty list when the key is missing, so callers get no null.
        return plugin.getConfig().getStringList("loan.policy-lines");
    }

    public void setPolicyLines(List<String> lines) {
        // saveConfig writes the whole in-memory config to disk at once, so the new lines survive a
        // reload or restart.
        plugin.getConfig().set("loan.policy-lines", lines);
        plugin.saveConfig();
    }

    public String approverPermission() {
        return plugin.getConfig().getString("approvers.permission", "playercredit.approve");
    }

    public List<String> approverPlayers() {
        return plugin.getConfig().getStringList("approvers.players");
    }

    public boolean seizeCollateralOnDefault() {
        return plugin.getConfig().getBoolean("default.seize-collateral", true);
    }

    public String storageFile() {
        return plugin.getConfig().getString("storage.file", "loans.yml");
    }
}
