/*
 * Fills in the loan request form through menu clicks and chat answers, and checks how typed values
 * are parsed and bounded, cancelling, the switches for a custom rate and duration, the required
 * fields and the per-player loan limit. Clicking a field closes the menu and asks in chat, and the
 * answer updates the field and reopens the form.
 */
package de.dalnovik.playercredit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalnovik.playercredit.model.Loan;
import de.dalnovik.playercredit.model.LoanStatus;
import org.junit.jupiter.api.Test;

class RequestLoanTest extends PluginTest {

    @Test
    void j4RequestFormCreatesAPendingLoanAndTellsApprovers() {
        cmd(alice, "/playercredit");
        // Slot 11 opens the form. Its field slots are 10 amount, 12 interest, 14 duration, 16
        // reason and 22 collateral note, and slot 40 confirms.
        click(alice, 11);
        assertEquals("Request a loan", title(alice));
        assertEquals("Amount: 100.00$", name(alice, 10));
        assertEquals("Reason: not set", name(alice, 16));
        click(alice, 10);
        // The menu stays closed while the chat answer is awaited.
        assertNull(title(alice));
        assertTold(alice, "Enter the amount you want to borrow (100.00 - 100000.00).");
        chat(alice, "2500");
        click(alice, 12);
        // A comma counts as the decimal point: 7,5 becomes 7.5%.
        chat(alice, "7,5");
        click(alice, 14);
        chat(alice, "14");
        click(alice, 16);
        // Spaces around the reason are trimmed.
        chat(alice, " new roof ");
        click(alice, 22);
        chat(alice, "my boat");
        assertEquals("Request a loan", title(alice));
        assertEquals("Amount: 2500.00$", name(alice, 10));
        assertEquals("Interest: 7.5%", name(alice, 12));
        assertEquals("Duration: 14 days", name(alice, 14));
        assertEquals("Reason: new roof", name(alice, 16));
        assertEquals("Collateral: my boat", name(alice, 22));
        // Answers typed for the form are not relayed to others as alice's public chat.
        assertEquals(0, told(bob, "<alice>"));

        // Confirming closes the menu, stores a pending loan and tells bob as an approver.
        click(alice, 40);
        assertTrue(last(alice).contains("Your loan request was sent to the approvers."));
        assertNull(title(alice));
        assertTrue(last(bob).contains("alice requested a loan of 2500.00$."));
        Loan loan = loan(1);
        assertEquals(LoanStatus.PENDING, loan.getStatus());
        assertEquals(alice.getUniqueId(), loan.getBorrower());
        assertEquals(2500, loan.getAmount());
        assertEquals(7.5, loan.getInterestRate());
        assertEquals(14, loan.getDurationDays());
        assertEquals("new roof", loan.getReason());
        assertEquals("my boat", loan.getCollateralNote());
    }

    @Test
    void typedValuesOutsideTheBoundsOrNotNumbersAreRefused() {
        // Raises the interest minimum to 2 so that 1.5 falls below it; the other bounds in the
        // table are 100 to 100000, at most 25% and 1 to 30 days.
        config("interest.min-percent", 2.0);
        cmd(alice, "/playercredit");
        click(alice, 11);
        // Each row holds a slot, the typed text and the expected message; -3 counts as not a valid
        // number rather than as below the minimum.
        String[][] cases = {
            {"10", "50", "The amount must be at least 100.00$."},
            {"10", "100000.5", "The amount must be at most 100000.00$."},
            {"12", "1.5", "The interest rate must be at least 2%."},
            {"12", "26", "The interest rate must be at most 25%."},
            {"14", "0.4", "The duration must be at least 1 days."},
            {"14", "31", "The duration must be at most 30 days."},
            {"10", "lots", "That is not a valid number."},
            {"12", "-3", "That is not a valid number."},
        };
        for (String[] c : cases) {
            click(alice, Integer.parseInt(c[0]));
            chat(alice, c[1]);
            assertTrue(last(alice).contains(c[2]), c[1] + " -> " + last(alice));
            // A refusal reopens the form with the field unchanged, so the defaults 100.00, 5% and
            // 7 days remain at the end.
            assertEquals("Request a loan", title(alice));
        }
        assertEquals("Amount: 100.00$", name(alice, 10));
        assertEquals("Interest: 5%", name(alice, 12));
        assertEquals("Duration: 7 days", name(alice, 14));
    }

    @Test
    void cancelInChatKeepsTheFormWhileBackAndCancelDropIt() {
        cmd(alice, "/playercredit");
        click(alice, 11, 10);
        chat(alice, "600");
        click(alice, 16);
        // Typing Cancel ends only the prompt; the form stays open with the amount already set.
        chat(alice, "Cancel");
        assertEquals("Request a loan", title(alice));
        assertEquals("Amount: 600.00$", name(alice, 10));
        assertEquals("Reason: not set", name(alice, 16));

        // Slots 44 and 36 both go back to the main menu and discard the form, so reopening it
        // shows 100.00 again, and the 700 is never confirmed.
        for (int button : new int[] {44, 36}) {
            click(alice, button);
            assertEquals("PlayerCredit", title(alice));
            click(alice, 11);
            assertEquals("Amount: 100.00$", name(alice, 10));
            click(alice, 10);
            chat(alice, "700");
        }
        assertTrue(plugin.getLoanManager().getAllLoans().isEmpty());
    }

    @Test
    void customRateAndDurationSwitchedOffUseTheDefaults() {
        cmd(alice, "/playercredit");
        click(alice, 11, 12);
        chat(alice, "9");
        click(alice, 14);
        chat(alice, "20");
        // 9 and 20 were typed while custom values were allowed. Once both options are off,
        // clicking those fields is refused and the confirmed loan gets the defaults 5% and 7 days.
        config("interest.allow-player-custom-rate", false);
        config("loan.allow-player-custom-duration", false);

        click(alice, 12);
        assertTrue(last(alice).contains("You cannot choose your own interest rate."));
        click(alice, 14);
        assertTrue(last(alice).contains("You cannot choose your own duration."));
        assertEquals("Request a loan", title(alice));
        click(alice, 16);
        chat(alice, "a car");
        click(alice, 40);
        assertEquals(5, loan(1).getInterestRate());
        assertEquals(7, loan(1).getDurationDays());
    }

    @Test
    void confirmNeedsReasonAndCollateralNoteAndRespectsTheActiveLoanLimit() {
        // With collateral required, confirm asks first for a reason and then for a collateral
        // note.
        config("loan.require-collateral", true);
        cmd(alice, "/playercredit");
        click(alice, 11, 40);
        assertTrue(last(alice).contains("Please enter a reason first."));
        click(alice, 16);
        chat(alice, "a car");
        click(alice, 40);
        assertTrue(last(alice).contains("Please describe your collateral first."));
        click(alice, 22);
        chat(alice, "my boat");
        click(alice, 40);
        assertTrue(last(alice).contains("Your loan request was sent"));

        // An accepted loan counts toward the limit of 1, as a pending one does.
        plugin.getLoanManager().acceptLoan(loan(1), bob.getUniqueId());
        cmd(alice, "/playercredit");
        click(alice, 11, 16);
        chat(alice, "a bike");
        click(alice, 22);
        chat(alice, "my bike");
        click(alice, 40);
        assertTrue(last(alice).contains("You already have the maximum of 1 active or pending loans."));
        assertEquals(1, plugin.getLoanManager().getAllLoans().size());
        // The refused form keeps its entries, so raising the limit to 2 and confirming again
        // creates loan #2.
        config("loan.max-active-loans-per-player", 2);
        click(alice, 40);
        assertEquals("a bike", loan(2).getReason());
    }
}
