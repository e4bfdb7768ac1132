package de.dalnovik.playercredit.lang;

import de.dalnovik.playercredit.PlayerCreditPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads player-facing texts from messages.yml in the data folder. Placeholders are written as
 * {name} and colour codes with '&'.
 */
public class Lang {

    private final PlayerCreditPlugin plugin;
    private FileConfiguration messages;

    public Lang(PlayerCreditPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Copies the bundled messages.yml into the data folder only when none exists yet, so edits by
     * the server owner are kept. Called again by /playercredit reload.
     */
    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        // An existing file is never overwritten, so a reload keeps the owner's edits.
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        // A file that cannot be parsed loads as an empty configuration, and every key then shows
        // as its own name.
        messages = YamlConfiguration.loadConfiguration(file);
    }

    public String get(String key) {
        return get(key, Collections.emptyMap());
    }

    /**
     * A missing key gives the key itself, so a gap in messages.yml shows up in game instead of
     * failing. Placeholders without a value in the map stay as typed.
     */
    public String get(String key, Map<String, String> placeholders) {
        String text = messages.getString(key, key);
        if (placeholders != null) {
            for (Map.Entry<String, String> e : placeholders.entrySet()) {
                // Every {key} occurrence is replaced, in the map's iteration order. A value must
                // not be null, since String.replace rejects a null replacement.
                text = text.replace("{" + e.getKey() + "}", e.getValue());
            }
        }
        // Colouring comes after substitution, so & codes inside placeholder values are turned into
        // colours too.
        return color(text);
    }

    /**
     * getStringList returns an empty list when the key is missing, never null.
     */
    public List<String> getList(String key) {
        List<String> lines = new ArrayList<>();
        for (String line : messages.getStringList(key)) {
            lines.add(color(line));
        }
        return lines;
    }

    public String getPrefixed(String key) {
        // The prefix is read on each call, so a reload changes it at once.
        return get("prefix") + get(key);
    }

    public String getPrefixed(String key, Map<String, String> placeholders) {
        return get("prefix") + get(key, placeholders);
    }

    public String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * The display word for a LoanStatus name such as "ACTIVE", read from status.ACTIVE.
     */
    public String status(String name) {
        // For example, status("ACTIVE") reads status.ACTIVE.
        return get("status." + name);
    }
}
