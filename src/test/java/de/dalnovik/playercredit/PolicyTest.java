package de.dalnovik.playercredit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

class PolicyTest extends PluginTest {

    private StandInPlayer openBook() {
        // Diamonds in slot 0 show whether the book takes their place only for a while.
        StandInPlayer admin = server.join("carol", "playercredit.admin");
        admin.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 5));
        cmd(admin, "/playercredit");
        click(admin, 15);
        // Slot 31 is the book button for admins.
        assertEquals(Material.WRITABLE_BOOK, item(admin, 31).getType());
        click(admin, 31);
        return admin;
    }

    @Test
    void j7InfoShowsPolicyAndBoundsAndAnAdminEditsThePolicyInABook() throws Exception {
        cmd(alice, "/playercredit");
        click(alice, 15);
        assertEquals("Information", title(alice));
        String info = lore(alice, 22);
        assertTrue(info.contains("- Every loan must be repaid in full before its due date."), info);
        assertTrue(info.contains("Amount: 100 - 100000$|Interest: 0.0% - 25.0%|Duration: 1 - 30 days"), info);
        // Other players see a filler at 31, and clicking it does nothing.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, item(alice, 31).getType());
        click(alice, 31);
        assertEquals("Information", title(alice));
        assertEquals(List.of(), contents(alice));

        StandInPlayer admin = openBook();
        cmd(admin, "/playercredit");
        click(admin, 15, 31);
        // Taking the book closes the menu.
        assertNull(title(admin));
        assertTold(admin, "A book with the loan policy is in your hand.");
        ItemStack book = admin.getInventory().getItem(0);
        assertEquals(Material.WRITABLE_BOOK, book.getType());
        // The book opens with the current policy lines.
        assertEquals(plugin.getConfigManager().policyLines(), ((BookMeta) book.getItemMeta()).getPages());

        server.editBook(admin, List.of("Pay on time.", "One loan at a time."));
        assertTrue(last(admin).contains("Loan policy saved."));
        server.tick(1);
        // One tick after saving, slot 0 holds the diamonds again.
        assertEquals(new ItemStack(Material.DIAMOND, 5), admin.getInventory().getItem(0));
        assertTrue(file("config.yml").contains("- Pay on time.\n"));
        // Saving the policy keeps the other settings.
        assertTrue(file("config.yml").contains("min-amount: 100.0"));
        cmd(console, "/playercredit reload");
        cmd(alice, "/playercredit");
        click(alice, 15);
        // Each policy line gets "- ", followed by a blank " " line.
        assertTrue(lore(alice, 22).startsWith("- Pay on time.|- One loan at a time.| |"), lore(alice, 22));
    }

    @Test
    void quittingDropsThePolicyEdit() throws Exception {
        StandInPlayer admin = openBook();
        server.quit(admin);
        admin = server.join("carol", "playercredit.admin");
        // Rejoining gives back the diamonds instead of the book.
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 5)), contents(admin));
        admin.getInventory().setItem(0, new ItemStack(Material.WRITABLE_BOOK));
        // A book the player made themselves is not taken as a policy edit.
        server.editBook(admin, List.of("Nothing to pay."));
        server.tick(1);
        assertEquals(0, told(admin, "Loan policy saved."));
        assertFalse(file("config.yml").contains("Nothing to pay."));
        assertEquals(4, plugin.getConfigManager().policyLines().size());
    }
}
