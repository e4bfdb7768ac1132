// Stand-in for the Bukkit API (Spigot 1.20.4 signatures), written for this project; not Bukkit's code.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
