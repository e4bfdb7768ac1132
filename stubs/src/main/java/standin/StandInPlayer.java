// Stand-in for a Minecraft server's player, written for this project; not a real server's code.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A player with a 36-slot inventory, held slot 0, and at most one open menu. */
public class StandInPlayer extends StandInSender implements Player {

    private final UUID uuid;
    private final StandInInventory inventory;
    private InventoryView openView;
    boolean online;

    StandInPlayer(StandInServer server, String name) {
        super(server, name);
        this.uuid = uuidOf(name);
        this.inventory = new StandInInventory(this, 36, name + "'s inventory");
    }

    /** As an offline-mode server makes it, so a restarted server finds the same player. */
    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public World getWorld() { return server.world(); }
    /**
     * Always 0, 64, 0, unlike a real server, which gives where the player stands.
     */
    @Override public Location getLocation() { return new Location(server.world(), 0, 64, 0); }
    @Override public PlayerInventory getInventory() { return inventory; }

    /** The open menu, or null. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Closes the open menu first, as a server does. */
    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        Player self = this;
        openView = new InventoryView() {
            @Override public Inventory getTopInventory() { return top; }
            @Override public Inventory getBottomInventory() { return inventory; }
            @Override public HumanEntity getPlayer() { return self; }
            @Override public String getTitle() { return ((StandInInventory) top).getTitle(); }
        };
        server.printInventory("[" + getName() + "] opens \"" + openView.getTitle() + "\"", top);
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView == null) return;
        InventoryView closed = openView;
        openView = null;
        server.callEvent(new InventoryCloseEvent(closed));
    }
}
