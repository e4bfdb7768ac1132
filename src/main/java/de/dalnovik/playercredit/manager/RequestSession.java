package de.dalnovik.playercredit.manager;

/**
 * A loan request being filled in through the request form. Reason and collateral note stay null
 * until the player types them.
 */
public class RequestSession {

    private double amount;
    private double interestRate;  // percent, e.g. 10.0 = 10%
    /**
     * Whole days only.
     */
    private int durationDays;
    private String reason;
    private String collateralNote;

    /**
     * The setters store values exactly as given and do no bounds check.
     */
    public RequestSession(double amount, double interestRate, int durationDays) {
        this.amount = amount;
        this.interestRate = interestRate;
        this.durationDays = durationDays;
    }

    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }

    public double getInterestRate() { return interestRate; }
    public void setInterestRate(double interestRate) { this.interestRate = interestRate; }

    public int getDurationDays() { return durationDays; }
    public void setDurationDays(int durationDays) { this.durationDays = durationDays; }

    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }

    public String getCollateralNote() { return collateralNote; }
    public void setCollateralNote(String collateralNote) { this.collateralNote = collateralNote; }
}
