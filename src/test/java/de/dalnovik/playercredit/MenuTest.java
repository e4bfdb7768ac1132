package de.dalnovik.playercredit;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

class MenuTest extends PluginTest {

    @Test
    void j2MainMenuOpensWithApproverButtonsOnlyForApprovers() {
        cmd(alice, "/playercredit");
        assertEquals("PlayerCredit", title(alice));
        // Alice is no approver, so slots 20 and 24 are fillers.
        assertEquals(List.of(GOLD_INGOT, BOOK, WRITABLE_BOOK, GRAY_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE),
                List.of(item(alice, 11).getType(), item(alice, 13).getType(), item(alice, 15).getType(),
                        item(alice, 20).getType(), item(alice, 24).getType()));
        // Clicks on fillers keep the menu open.
        click(alice, 20, 24);
        assertEquals("PlayerCredit", title(alice));

        cmd(bob, "/playercredit");
        assertEquals(EMERALD, item(bob, 20).getType());
        assertEquals(CHEST, item(bob, 24).getType());
        click(bob, 20);
        assertEquals("Pending requests", title(bob));
    }

    @Test
    void noPermissionConsoleAndApproversListedByName() {
        StandInPlayer mallory = server.join("mallory", "-playercredit.use");
        cmd(mallory, "/playercredit");
        assertTrue(last(mallory).contains("You do not have permission to do that."));
        assertNull(title(mallory));
        cmd(console, "/playercredit");
        assertTrue(last(console).contains("Only players can use this."));
        cmd(console, "/playercredit collateral");
        assertTrue(last(console).contains("Only players can use this."));

        // The listed name "Carol" matches the player carol regardless of case and grants the
        // approver buttons.
        config("approvers.players", List.of("Carol"));
        StandInPlayer carol = server.join("carol");
        cmd(carol, "/playercredit");
        click(carol, 24);
        assertEquals("Collateral", title(carol));
        cmd(carol, "/playercredit");
        click(carol, 20);
        assertEquals("Pending requests", title(carol));
    }

    @Test
    void j5MyLoansShowsStatusIconsAndLoreAndOpensTheDetail() {
        // Bob's loan must not show in alice's list.
        newLoan(alice, 500);
        active(alice, 1000);
        newLoan(bob, 50);
        cmd(alice, "/playercredit");
        click(alice, 13);
        assertEquals("My loans", title(alice));
        assertEquals(CLOCK, item(alice, 0).getType());
        assertEquals("Loan #1 (Pending)", name(alice, 0));
        assertEquals(GOLD_NUGGET, item(alice, 1).getType());
        assertEquals("Loan #2 (Active)", name(alice, 1));
        // The total of 1100 is 1000 plus the 10% interest that newLoan sets.
        assertTrue(lore(alice, 1).contains("Total: 1100.00$|Paid: 0.00$|Remaining: 1100.00$"), lore(alice, 1));
        // Alice has two loans, so slot 2 is a filler.
        assertEquals(GRAY_STAINED_GLASS_PANE, item(alice, 2).getType());

        click(alice, 1);
        assertEquals("Loan #2", title(alice));
        assertTrue(lore(alice, 13).contains("Status: Active"), lore(alice, 13));
        // Slot 36 goes back to the list.
        click(alice, 36);
        assertEquals("My loans", title(alice));
    }

    @Test
    void j12NoItemCanBeTakenOutOfAnyMenu() {
        newLoan(alice, 500, new ItemStack(DIAMOND));
        plugin.getLoanManager().markDefaulted(active(alice, 100, new ItemStack(EMERALD)));

        cmd(alice, "/playercredit");
        take(alice, 0);                 // main menu
        click(alice, 11);
        take(alice, 0);                 // request form
        // 36 leaves the form, and 15 opens the information menu.
        click(alice, 36, 15);
        take(alice, 22);                // information
        // 49 leaves the information menu, and 13 opens My loans.
        click(alice, 49, 13);
        take(alice, 0);                 // my loans, opens the detail
        take(alice, 13);                // loan detail
        cmd(bob, "/playercredit");
        click(bob, 20);
        take(bob, 0);                   // pending requests, opens the review
        take(bob, 19);                  // collateral item on the review screen
        take(bob, 4);
        cmd(bob, "/playercredit collateral");
        // Slot 45 lies in the claim menu's bottom rows.
        take(bob, 45);                  // collateral claim
    }

    private void take(StandInPlayer player, int slot) {
        Inventory menu = player.getOpenInventory().getTopInventory();
        ItemStack before = menu.getItem(slot);
        click(player, slot);
        // A slot emptied by the click compares as null and fails.
        assertEquals(before.getType(), menu.getItem(slot) == null ? null : menu.getItem(slot).getType());
        assertEquals(List.of(), contents(player));
    }
}
