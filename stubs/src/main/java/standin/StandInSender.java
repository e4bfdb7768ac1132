// Stand-in for a Minecraft server's command sender, written for this project; not a real server's code.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/** Keeps every message it gets, colour codes removed, and prints it as "[NAME] text". */
public class StandInSender implements CommandSender {

    protected final StandInServer server;
    private final String name;
    final Set<String> permissions = new HashSet<>();
    final List<String> messages = new ArrayList<>();
    boolean op;

    StandInSender(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(ChatColor.stripColor(message));
        server.print("[" + name + "] " + message);
    }

    @Override
    public String getName() {
        return name;
    }

    /** Given at join, or given to everyone by plugin.yml unless taken away with "-name". */
    @Override
    public boolean hasPermission(String permission) {
        // Ops pass every check here, unlike Bukkit, which refuses ops permissions that default to
        // false.
        return op || permissions.contains(permission)
                || server.isDefaultPermission(permission) && !permissions.contains("-" + permission);
    }

    public List<String> messages() {
        return messages;
    }
}
