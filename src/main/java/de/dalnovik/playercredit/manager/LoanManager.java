/*
 * Keeps every loan in memory keyed by id and mirrors the whole set to a YAML file in the plugin's
 * data folder. The constructor loads that file at once, and each state change (create, accept,
 * deny, repay, default, clearing collateral) edits the Loan and then rewrites the entire file. Ids
 * come from a counter that loading sets to the highest stored id. Queries filter the in-memory map
 * by borrower and LoanStatus, and checkOverdueLoans moves loans that report themselves overdue to
 * DEFAULTED.
 */
package de.dalnovik.playercredit.manager;

import de.dalnovik.playercredit.PlayerCreditPlugin;
import de.dalnovik.playercredit.model.Loan;
import de.dalnovik.playercredit.model.LoanStatus;
import de.dalnovik.playercredit.util.ItemUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class LoanManager {

    private final PlayerCreditPlugin plugin;
    /**
     * Insertion order is kept, so query results and the saved file list loans in creation or load
     * order.
     */
    private final Map<Integer, Loan> loans = new LinkedHashMap<>();
    /**
     * Holds the last id handed out; on an empty store it is 0, so the first loan gets id 1.
     */
    private final AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * Set from the configured storage name by load, or by save if save runs first.
     */
    private File file;

    public LoanManager(PlayerCreditPlugin plugin) {
        this.plugin = plugin;
        // Loading here means the plugin's configuration manager must already be usable when this
        // object is built.
        load();
    }

    public Loan createLoan(UUID borrower, double amount, double interestRate, int durationDays,
                           String reason, List<ItemStack> collateralItems,
                           String collateralNote) {
        int id = idCounter.incrementAndGet();
        Loan loan = new Loan(id, borrower, amount, interestRate, durationDays, reason,
                collateralItems, collateralNote);
        loans.put(id, loan);
        // Saving right after the put keeps the file in step with the new loan.
        save();
        return loan;
    }

    public Loan getLoan(int id) {
        return loans.get(id);
    }

    /**
     * Each query builds a new list per call; the Loan objects in it are the same ones held in the
     * map.
     */
    public List<Loan> getLoansOf(UUID player) {
        return loans.values().stream()
                .filter(loan -> loan.getBorrower().equals(player))
                .collect(Collectors.toList());
    }

    public List<Loan> getActiveOrPendingLoansOf(UUID player) {
        return loans.values().stream()
                .filter(loan -> loan.getBorrower().equals(player))
                .filter(loan -> loan.getStatus() == LoanStatus.PENDING
                             || loan.getStatus() == LoanStatus.ACTIVE)
                .collect(Collectors.toList());
    }

    public List<Loan> getPendingLoans() {
        return loans.values().stream()
                .filter(loan -> loan.getStatus() == LoanStatus.PENDING)
                .collect(Collectors.toList());
    }

    /**
     * Collateral that has been cleared is an empty list, so such loans drop out of this result.
     */
    public List<Loan> getSeizableCollateral() {
        return loans.values().stream()
                .filter(loan -> loan.getStatus() == LoanStatus.DEFAULTED)
                .filter(loan -> !loan.getCollateralItems().isEmpty())
                .collect(Collectors.toList());
    }

    public void acceptLoan(Loan loan, UUID approver) {
        loan.setStatus(LoanStatus.ACTIVE);
        loan.setReviewedBy(approver);
        long days = loan.getDurationDays();
        // Days are a long before multiplying, so 7 days gives 7 × 86,400,000 = 604,800,000 ms
        // after now without int overflow.
        loan.setDueAt(System.currentTimeMillis() + days * 24L * 60L * 60L * 1000L);
        save();
    }

    public void denyLoan(Loan loan, UUID approver) {
        loan.setStatus(LoanStatus.DENIED);
        loan.setReviewedBy(approver);
        save();
    }

    public void repay(Loan loan, double amount) {
        // The payment is added with no check of the loan's status or of the remaining balance.
        loan.setAmountRepaid(loan.getAmountRepaid() + amount);
        // Small tolerance for floating-point rounding
        if (loan.getRemaining() <= 0.0001) {
            // With the tolerance, a remainder of 0.00005 left by rounding still marks the loan
            // PAID.
            loan.setStatus(LoanStatus.PAID);
        }
        save();
    }

    public void markDefaulted(Loan loan) {
        loan.setStatus(LoanStatus.DEFAULTED);
        save();
    }

    public void clearCollateral(Loan loan) {
        // A fresh empty list takes the loan out of getSeizableCollateral, whose filter skips loans
        // with no items.
        loan.setCollateralItems(new ArrayList<>());
        save();
    }

    public void checkOverdueLoans() {
        // Each overdue loan saves the file through markDefaulted, so three overdue loans mean
        // three writes.
        for (Loan loan : loans.values()) {
            if (loan.isOverdue()) {
                markDefaulted(loan);
            }
        }
    }

    public void load() {
        this.file = new File(plugin.getDataFolder(), plugin.getConfigManager().storageFile());
        // Clearing first makes this a full reload: loans absent from the file vanish from memory.
        loans.clear();
        int maxId = 0;

        // With no file the store starts empty and the next id is 1.
        if (!file.exists()) {
            idCounter.set(0);
            return;
        }

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection loansSection = cfg.getConfigurationSection("loans");
        // Without a "loans" section the map stays empty.
        if (loansSection == null) return;

        for (String key : loansSection.getKeys(false)) {
            ConfigurationSection sec = loansSection.getConfigurationSection(key);
            if (sec == null) continue;

            // The stored id field, not the section key, becomes the map key; save writes the two
            // the same.
            int id      = sec.getInt("id");
            // A missing or malformed borrower makes UUID.fromString throw, which ends the whole
            // load.
            UUID borrower = UUID.fromString(sec.getString("borrower"));
            double amount = sec.getDouble("amount");
            double rate   = sec.getDouble("interestRate");
            int duration  = sec.getInt("durationDays", plugin.getConfigManager().defaultDurationDays());
            String reason = sec.getString("reason", "");
            List<ItemStack> collateralItems =
                    ItemUtil.deserializeList(
                            sec.getString("collateralItems", ""));
            String collateralNote = sec.getString("collateralNote", "");

            Loan loan = new Loan(id, borrower, amount, rate, duration, reason,
                    collateralItems, collateralNote);
            // Status must be an exact LoanStatus name; absent means PENDING, any other text makes
            // valueOf throw.
            loan.setStatus(LoanStatus.valueOf(sec.getString("status", "PENDING")));
            loan.setAmountRepaid(sec.getDouble("amountRepaid", 0));
            loan.setDueAt(sec.getLong("dueAt", 0));
            // When requestedAt is absent, the value the Loan constructor set is kept.
            loan.setRequestedAt(sec.getLong("requestedAt", loan.getRequestedAt()));

            // Save writes an empty string for unreviewed loans, so null and empty both mean no
            // reviewer.
            String reviewedByStr = sec.getString("reviewedBy", null);
            if (reviewedByStr != null && !reviewedByStr.isEmpty()) {
                loan.setReviewedBy(UUID.fromString(reviewedByStr));
            }

            loans.put(id, loan);
            maxId = Math.max(maxId, id);
        }
        // The counter takes the highest id even with gaps: stored ids 2 and 5 make the next loan
        // 6.
        idCounter.set(maxId);
    }

    public void save() {
        if (file == null) {
            file = new File(plugin.getDataFolder(), plugin.getConfigManager().storageFile());
        }

        // A new configuration built only from memory replaces the whole file, so nothing else in
        // it survives.
        YamlConfiguration cfg = new YamlConfiguration();
        for (Loan loan : loans.values()) {
            String base = "loans." + loan.getId();
            cfg.set(base + ".id", loan.getId());
            cfg.set(base + ".borrower", loan.getBorrower().toString());
            cfg.set(base + ".amount", loan.getAmount());
            cfg.set(base + ".interestRate", loan.getInterestRate());
            cfg.set(base + ".durationDays", loan.getDurationDays());
            cfg.set(base + ".reason", loan.getReason());
            // Collateral is stored as one string from ItemUtil, read back by deserializeList in
            // load.
            cfg.set(base + ".collateralItems", ItemUtil.serializeList(loan.getCollateralItems()));
            cfg.set(base + ".collateralNote", loan.getCollateralNote());
            cfg.set(base + ".status", loan.getStatus().name());
            cfg.set(base + ".amountRepaid", loan.getAmountRepaid());
            cfg.set(base + ".requestedAt", loan.getRequestedAt());
            cfg.set(base + ".dueAt", loan.getDueAt());
            cfg.set(base + ".reviewedBy",
                    loan.getReviewedBy() != null ? loan.getReviewedBy().toString() : "");
        }
        try {
            cfg.save(file);
        } catch (IOException e) {
            // A failed write is only logged; memory keeps the change and the next save writes
            // everything again.
            plugin.getLogger().warning(
                    "Could not save loans to " + file.getName() + ": " + e.getMessage());
        }
    }

    public List<Loan> getAllLoans() {
        // The list is a copy, so callers can change it without touching the map, though the Loan
        // objects are shared.
        return new ArrayList<>(loans.values());
    }
}
