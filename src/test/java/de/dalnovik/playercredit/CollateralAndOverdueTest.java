package de.dalnovik.playercredit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalnovik.playercredit.model.Loan;
import de.dalnovik.playercredit.model.LoanStatus;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

class CollateralAndOverdueTest extends PluginTest {

    private static final String OVERDUE = "Loan #1 of alice is overdue and has defaulted.";
    private static final String SEIZED = "The collateral of loan #1 can now be claimed.";

    @Test
    void j10OverdueLoansDefaultAndOnlineApproversAreToldOncePerLoan() throws Exception {
        Loan overdue = active(alice, 500, new ItemStack(Material.DIAMOND));
        active(alice, 300);
        // Due one second ago.
        overdue.setDueAt(System.currentTimeMillis() - 1000);
        // The check runs every 1200 ticks, so tick 1199 still leaves the loan active.
        server.tick(1199);
        assertEquals(LoanStatus.ACTIVE, overdue.getStatus());
        server.tick(1);
        assertEquals(LoanStatus.DEFAULTED, loan(1).getStatus());
        assertEquals(LoanStatus.ACTIVE, loan(2).getStatus());
        assertEquals(1, told(bob, OVERDUE));
        assertEquals(1, told(bob, SEIZED));
        // Only approvers are told of a default.
        assertEquals(0, told(alice, "overdue"));
        assertTrue(file("loans.yml").contains("status: DEFAULTED"));

        // 6000 more ticks mean five more checks, with no repeated messages and no items given out.
        server.tick(6000);
        assertEquals(1, told(bob, OVERDUE));
        assertEquals(1, told(bob, SEIZED));
        assertEquals(List.of(new ItemStack(Material.DIAMOND)), loan(1).getCollateralItems());
        assertEquals(List.of(), contents(alice));
    }

    @Test
    void withSeizingOffTheCollateralGoesBackToTheOnlineBorrower() {
        config("default.seize-collateral", false);
        // A due time of 1 ms after the epoch is long past.
        active(alice, 500, new ItemStack(Material.DIAMOND, 2)).setDueAt(1);
        StandInPlayer erin = server.join("erin");
        active(erin, 100, new ItemStack(Material.EMERALD)).setDueAt(1);
        // Erin is offline at the check, so her items stay on loan 2.
        server.quit(erin);
        server.tick(1200);
        assertEquals(LoanStatus.DEFAULTED, loan(1).getStatus());
        assertEquals(List.of(new ItemStack(Material.EMERALD)), loan(2).getCollateralItems());
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 2)), contents(alice));
        assertTrue(loan(1).getCollateralItems().isEmpty());
        assertEquals(1, told(bob, OVERDUE));
        assertEquals(0, told(bob, SEIZED));
        server.tick(6000);
        assertEquals(1, told(bob, OVERDUE));
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 2)), contents(alice));
    }

    @Test
    void j9ApproverClaimsCollateralOfDefaultedLoansOnly() {
        // A pending loan's collateral cannot be claimed.
        newLoan(alice, 100, new ItemStack(Material.EMERALD));
        cmd(bob, "/playercredit collateral");
        assertTrue(last(bob).contains("There is no collateral to claim."));
        assertEquals("Collateral", title(bob));

        Loan loan = active(alice, 500, new ItemStack(Material.DIAMOND, 2), new ItemStack(Material.DIAMOND_SWORD));
        plugin.getLoanManager().markDefaulted(loan);
        cmd(alice, "/playercredit collateral");
        assertTrue(last(alice).contains("You do not have permission to do that."));
        assertNull(title(alice));

        cmd(bob, "/playercredit");
        click(bob, 24);
        assertEquals(Material.DIAMOND, item(bob, 0).getType());
        // Slot 1 holds the sword, the second item of loan 2.
        assertTrue(lore(bob, 1).contains("Loan #2 from alice"), lore(bob, 1));
        click(bob, 1);
        assertTrue(last(bob).contains("You claimed an item from loan #2."));
        assertEquals(List.of(new ItemStack(Material.DIAMOND_SWORD)), contents(bob));
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 2)), loan(2).getCollateralItems());
        // A claimed slot turns back into a filler.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, item(bob, 1).getType());
        click(bob, 0);
        assertTrue(loan(2).getCollateralItems().isEmpty());
        assertEquals(2, contents(bob).size());
        cmd(bob, "/playercredit collateral");
        assertTrue(last(bob).contains("There is no collateral to claim."));
    }
}
