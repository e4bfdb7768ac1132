/*
 * Names the states a Loan can hold; new loans start as PENDING.
 */
package de.dalnovik.playercredit.model;

public enum LoanStatus {
    PENDING,
    ACTIVE,
    DENIED,
    PAID,
    DEFAULTED
}
