/*
 * Holds one player's loan: a fixed id and borrower, the requested terms and collateral, and review
 * and repayment state that can change. The constructor copies the collateral list, turns a null
 * note into an empty one, and starts the loan as PENDING with nothing repaid and no due time.
 * Callers then move the loan on through the setters. getTotalOwed adds simple interest once,
 * getRemaining subtracts repayments from that total, and isOverdue checks the status and due time
 * against the clock.
 */
package de.dalnovik.playercredit.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class Loan {

    private final int id;
    private final UUID borrower;

    private double amount;
    private double interestRate;  // percent, e.g. 10.0 = 10%
    private int durationDays;     // in days
    private String reason;
    private List<ItemStack> collateralItems;
    private String collateralNote;

    private LoanStatus status;
    private double amountRepaid;
    private long requestedAt;     // unix millis
    private long dueAt;           // unix millis; 0 = unset
    private UUID reviewedBy;

    public Loan(int id, UUID borrower, double amount, double interestRate,
                int durationDays, String reason,
                List<ItemStack> collateralItems, String collateralNote) {
        this.id             = id;
        this.borrower       = borrower;
        this.amount         = amount;
        this.interestRate   = interestRate;
        this.durationDays   = durationDays;
        this.reason         = reason;
        // Copies the given list, so later changes to the caller's list don't reach this loan; null
        // becomes an empty list, which hasCollateral relies on.
        this.collateralItems = collateralItems != null ? new ArrayList<>(collateralItems) : new ArrayList<>();
        this.collateralNote  = collateralNote != null ? collateralNote : "";
        // A fresh loan is PENDING with no reviewer, and a dueAt of 0 keeps isOverdue false until a
        // due time is set.
        this.status          = LoanStatus.PENDING;
        this.amountRepaid    = 0;
        this.requestedAt     = System.currentTimeMillis();
        this.dueAt           = 0;
        this.reviewedBy      = null;
    }

    public int getId() { return id; }
    public UUID getBorrower() { return borrower; }

    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }

    public double getInterestRate() { return interestRate; }
    public void setInterestRate(double rate) { this.interestRate = rate; }

    public int getDurationDays() { return durationDays; }
    public void setDurationDays(int days) { this.durationDays = days; }

    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }

    /**
     * Returns the stored list itself, so callers that edit it change this loan's collateral.
     */
    public List<ItemStack> getCollateralItems() { return collateralItems; }
    public void setCollateralItems(List<ItemStack> items) {
        this.collateralItems = items != null ? new ArrayList<>(items) : new ArrayList<>();
    }
    public boolean hasCollateral() { return !collateralItems.isEmpty() || (collateralNote != null && !collateralNote.isEmpty()); }

    public String getCollateralNote() { return collateralNote; }
    public void setCollateralNote(String note) { this.collateralNote = note != null ? note : ""; }

    public LoanStatus getStatus() { return status; }
    public void setStatus(LoanStatus status) { this.status = status; }

    public double getAmountRepaid() { return amountRepaid; }
    public void setAmountRepaid(double amountRepaid) { this.amountRepaid = amountRepaid; }

    public long getRequestedAt() { return requestedAt; }
    public void setRequestedAt(long requestedAt) { this.requestedAt = requestedAt; }

    public long getDueAt() { return dueAt; }
    public void setDueAt(long dueAt) { this.dueAt = dueAt; }

    public UUID getReviewedBy() { return reviewedBy; }
    public void setReviewedBy(UUID reviewedBy) { this.reviewedBy = reviewedBy; }

    /** Total → amount + interest. */
    public double getTotalOwed() {
        // Interest is applied once on the principal, not per day: 1000 at 10.0 gives 1000 + 100 =
        // 1100.
        return amount + (amount * (interestRate / 100.0));
    }

    /** How much remains. */
    public double getRemaining() {
        // Clamped at zero, so repaying 1200 on 1100 owed reports 0, not -100.
        return Math.max(0, getTotalOwed() - amountRepaid);
    }

    /** True when the loan is overdue. */
    public boolean isOverdue() {
        // Only ACTIVE loans can be overdue, and only once a due time has been set and has passed.
        return status == LoanStatus.ACTIVE && dueAt > 0 && System.currentTimeMillis() > dueAt;
    }
}
