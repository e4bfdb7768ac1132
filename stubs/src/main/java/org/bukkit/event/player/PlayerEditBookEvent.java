// Stand-in for the Bukkit API (Spigot 1.20.4 signatures), written for this project; not Bukkit's code.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.meta.BookMeta;

public class PlayerEditBookEvent extends Event implements Cancellable {

    private final Player player;
    private final int slot;
    private final BookMeta previousBookMeta;
    private final BookMeta newBookMeta;
    /**
     * Final here, while Bukkit lets a listener replace the new meta and the signing flag through
     * setNewBookMeta and setSigning.
     */
    private final boolean signing;
    private boolean cancelled;

    public PlayerEditBookEvent(Player who, int slot, BookMeta previousBookMeta, BookMeta newBookMeta,
                               boolean isSigning) {
        this.player = who;
        this.slot = slot;
        this.previousBookMeta = previousBookMeta;
        this.newBookMeta = newBookMeta;
        this.signing = isSigning;
    }

    public Player getPlayer() { return player; }
    public int getSlot() { return slot; }
    public BookMeta getPreviousBookMeta() { return (BookMeta) previousBookMeta.clone(); }
    public BookMeta getNewBookMeta() { return (BookMeta) newBookMeta.clone(); }
    public boolean isSigning() { return signing; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
