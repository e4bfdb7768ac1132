/*
 * Drives the borrower's loan detail menu through partial, typed and full repayments, the refusals
 * for paying too much or lacking money, the return of collateral, and the reply when no economy is
 * present. Each test sets up loans and balances, opens a loan with openDetail, clicks repay slots
 * and checks the chat, the open menu and the stored loan.
 */
package de.dalnovik.playercredit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalnovik.playercredit.model.LoanStatus;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class RepayTest extends PluginTest {

    /**
     * Runs the command, then clicks slot 13 and the given slot, so index is the loan's place in
     * the list; index 0 is loan #1 here.
     */
    private void openDetail(int index) {
        cmd(alice, "/playercredit");
        click(alice, 13, index);
    }

    @Test
    void j6BorrowerRepaysPartsAndTheRestUntilTheLoanIsPaid() {
        // A 1000 loan owes 1100 here, as the second test's refusal shows. Slot 20 pays 275, a
        // quarter of 1100, and slot 22 then pays 412.50, half of the 825 left.
        active(alice, 1000);
        server.economy().setBalance(alice, 2000);
        openDetail(0);
        click(alice, 20);
        assertTrue(last(alice).contains("You repaid 275.00$. Remaining: 825.00$."), last(alice));
        assertEquals("Loan #1", title(alice));
        click(alice, 22);
        assertTrue(last(alice).contains("You repaid 412.50$. Remaining: 412.50$."), last(alice));
        click(alice, 31);
        // Slot 31 asks for an amount in chat; 412.50 - 12.50 leaves 400, which slot 24 then pays
        // in full.
        chat(alice, "12.5");
        assertTrue(last(alice).contains("You repaid 12.50$. Remaining: 400.00$."), last(alice));
        click(alice, 24);
        assertTold(alice, "You repaid 400.00$. Remaining: 0.00$.");
        assertTrue(last(alice).contains("Loan #1 is fully paid off."));
        // 2000 - (275 + 412.50 + 12.50 + 400) = 900.
        assertEquals(900, money(alice), 1e-9);
        assertEquals(LoanStatus.PAID, loan(1).getStatus());
        assertEquals("My loans", title(alice));
        assertEquals(Material.LIME_DYE, item(alice, 0).getType());

        click(alice, 0);
        // On a paid loan the pay-all slot is a gray pane, and clicking it sends no message.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, item(alice, 24).getType());
        int told = alice.messages().size();
        click(alice, 24);
        assertEquals(told, alice.messages().size());
    }

    @Test
    void repayingMoreThanOwedOrWithoutEnoughMoneyIsRefused() {
        plugin.getLoanManager().markDefaulted(active(alice, 1000));
        server.economy().setBalance(alice, 100);
        openDetail(0);
        // 1100.01 is one cent over the 1100 owed, and this refusal comes ahead of the check on the
        // 100 balance.
        click(alice, 31);
        chat(alice, "1100.01");
        assertTrue(last(alice).contains("You only owe 1100.00$."), last(alice));
        openDetail(0);
        // A balance of 100 covers neither the full 1100 nor the quarter of 275, so no money moves
        // and nothing is recorded.
        click(alice, 24);
        assertTrue(last(alice).contains("You do not have enough money."));
        click(alice, 20);
        assertTrue(last(alice).contains("You do not have enough money."));
        assertEquals(100, money(alice));
        assertEquals(0, loan(1).getAmountRepaid());

        // A balance of exactly the amount owed is enough, even on a defaulted loan.
        server.economy().setBalance(alice, 1100);
        click(alice, 24);
        assertEquals(LoanStatus.PAID, loan(1).getStatus());
        assertEquals(0, money(alice));
    }

    @Test
    void payingOffHandsCollateralBackAndDropsWhatDoesNotFit() {
        active(alice, 100, new ItemStack(Material.DIAMOND, 3));
        active(alice, 100, new ItemStack(Material.DIAMOND_SWORD));
        server.economy().setBalance(alice, 1000);
        openDetail(0);
        click(alice, 24);
        assertTrue(last(alice).contains("The collateral of loan #1 was returned to you."));
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 3)), contents(alice));
        assertTrue(loan(1).getCollateralItems().isEmpty());

        // Fills all 36 storage slots with full stone stacks so that loan #2's sword cannot fit.
        for (int slot = 0; slot < 36; slot++) alice.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        // After a payoff the view is back on the list, so slot 1 opens loan #2 and slot 24 pays
        // it.
        click(alice, 1, 24);
        assertTrue(last(alice).contains("Your inventory is full; some collateral was dropped at your feet."));
        assertEquals(List.of(new ItemStack(Material.DIAMOND_SWORD)), server.drops());
        assertEquals(LoanStatus.PAID, loan(2).getStatus());
    }

    @Test
    void withoutAnEconomyAcceptAndRepayAnswerNoEconomy() throws Exception {
        // Restarted with false, the server has no economy here, so both bob's accept clicks and
        // alice's repay click leave the loans unchanged.
        restart(false);
        newLoan(alice, 500);
        active(alice, 200);
        cmd(bob, "/playercredit");
        click(bob, 20, 0, 40);
        assertTrue(last(bob).contains("No economy found."));
        assertEquals("Review request", title(bob));
        assertEquals(LoanStatus.PENDING, loan(1).getStatus());

        openDetail(1);
        click(alice, 24);
        assertTrue(last(alice).contains("No economy found."));
        assertEquals(0, loan(2).getAmountRepaid());
    }
}
