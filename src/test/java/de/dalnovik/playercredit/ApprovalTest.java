package de.dalnovik.playercredit;

import static org.bukkit.event.inventory.ClickType.DROP;
import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalnovik.playercredit.model.Loan;
import de.dalnovik.playercredit.model.LoanStatus;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

class ApprovalTest extends PluginTest {

    @Test
    void j8ApproverChangesAndAcceptsARequestAndTheBorrowerIsPaid() {
        // Slot 20 opens pending requests for approvers, and slot 0 there is the first request.
        request(alice, "500", "a boat");
        cmd(bob, "/playercredit");
        click(bob, 20);
        assertEquals("alice - 500.00$", name(bob, 0));
        assertTrue(lore(bob, 0).contains("Reason: a boat"));
        click(bob, 0);
        assertEquals("Review request", title(bob));
        // A left click raises the amount from 500 to 510.
        server.click(bob, 10, LEFT);
        assertEquals("Amount: 510.00$", name(bob, 10));
        server.click(bob, 12, RIGHT);
        assertEquals("Interest: 4%", name(bob, 12));
        server.click(bob, 14, LEFT);
        assertEquals("Duration: 8 days", name(bob, 14));
        // DROP asks for a typed value, which is answered through chat.
        server.click(bob, 10, DROP);
        chat(bob, "800");
        assertTrue(last(bob).contains("Amount set to 800.00$."));

        // Slot 40 accepts the request.
        click(bob, 40);
        assertTrue(last(bob).contains("Loan #1 of alice for 800.00$ accepted."));
        assertTrue(last(alice).contains("Your loan #1 was approved. 800.00$ has been paid to you."));
        assertEquals("Pending requests", title(bob));
        // Slot 0 is a filler again because the only pending request is gone.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, item(bob, 0).getType());
        assertEquals(800, money(alice));
        Loan loan = loan(1);
        assertEquals(LoanStatus.ACTIVE, loan.getStatus());
        assertEquals(4, loan.getInterestRate());
        assertEquals(8, loan.getDurationDays());
        // Due 8 days after acceptance, which is 8 × 86,400,000 = 691,200,000 ms, within one
        // minute.
        assertEquals(8 * 86_400_000.0, loan.getDueAt() - System.currentTimeMillis(), 60_000);
    }

    @Test
    void aLoanAcceptedByAnotherApproverIsNeitherChangedNorPaidAgain() {
        newLoan(alice, 500);
        StandInPlayer dave = server.join("dave", "playercredit.approve");
        cmd(bob, "/playercredit");
        click(bob, 20, 0);
        cmd(dave, "/playercredit");
        click(dave, 20, 0);
        server.click(dave, 10, DROP);
        click(bob, 40);
        chat(dave, "800");
        assertEquals(500, loan(1).getAmount());
        click(dave, 40);
        assertEquals("Pending requests", title(dave));
        assertEquals(500, money(alice));
        // Alice is told only once, and the reviewer stays bob.
        assertEquals(1, told(alice, "was approved"));
        assertEquals(bob.getUniqueId(), loan(1).getReviewedBy());
    }

    @Test
    void clicksAndTypedValuesAreClampedToTheBounds() throws Exception {
        newLoan(alice, 500);
        cmd(bob, "/playercredit");
        click(bob, 20, 0);
        // Each case is: slot, typed text, click, expected name. The typed value lands on the
        // bound, and a click toward beyond that bound leaves it there. The bounds are amount
        // 100–100000, interest 0–25 and duration 1–30.
        Object[][] cases = {
            {10, "1000000", LEFT, "Amount: 100000.00$"}, {10, "5", RIGHT, "Amount: 100.00$"},
            {12, "99", LEFT, "Interest: 25%"}, {12, "0", RIGHT, "Interest: 0%"},
            {14, "45", LEFT, "Duration: 30 days"}, {14, "0", RIGHT, "Duration: 1 days"},
        };
        for (Object[] c : cases) {
            int slot = (Integer) c[0];
            server.click(bob, slot, DROP);
            chat(bob, (String) c[1]);
            assertEquals(c[3], name(bob, slot), "typed " + c[1]);
            server.click(bob, slot, (ClickType) c[2]);
            assertEquals(c[3], name(bob, slot), c[2] + " after " + c[1]);
        }
        assertTold(bob, "Amount set to 100000.00$.");
        server.click(bob, 10, DROP);
        // Input that is not a number keeps the last value, 100.
        chat(bob, "lots");
        assertTrue(last(bob).contains("That is not a valid number."));
        assertEquals("Amount: 100.00$", name(bob, 10));
        // The last clamped values are written through to the loan.
        assertEquals(List.of(100.0, 0.0, 1), List.of(loan(1).getAmount(), loan(1).getInterestRate(), loan(1).getDurationDays()));
        assertTrue(file("loans.yml").contains("durationDays: 1\n"));
    }

    @Test
    void denyHandsCollateralItemsBackAndTellsTheBorrower() {
        // The collateral shows in slot 19 of the review, and slot 44 denies.
        newLoan(alice, 500, new ItemStack(Material.DIAMOND, 2));
        cmd(bob, "/playercredit");
        click(bob, 20, 0);
        assertEquals(new ItemStack(Material.DIAMOND, 2), item(bob, 19));
        click(bob, 44);
        assertTrue(last(bob).contains("Loan #1 of alice denied."));
        assertTrue(last(alice).contains("Your loan #1 was denied by bob."));
        assertEquals("Pending requests", title(bob));
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 2)), contents(alice));
        assertEquals(LoanStatus.DENIED, loan(1).getStatus());
        assertTrue(loan(1).getCollateralItems().isEmpty());
        assertEquals(0, money(alice));

        newLoan(alice, 300, new ItemStack(Material.EMERALD));
        // With alice offline, the denied loan keeps its items.
        server.quit(alice);
        cmd(bob, "/playercredit");
        click(bob, 20, 0, 44);
        assertEquals(LoanStatus.DENIED, loan(2).getStatus());
        assertEquals(List.of(new ItemStack(Material.EMERALD)), loan(2).getCollateralItems());
    }
}
