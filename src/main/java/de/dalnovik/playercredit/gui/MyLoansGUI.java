/*
 * Lists up to 45 of the viewer's loans, taken once from the loan manager at construction, one per
 * slot in list order. Each loan gets an icon chosen by its status and lore filled from the
 * menu.loans.item-lore template. Because build places loans in consecutive slots from 0, clicking
 * slot n opens the detail view for list entry n.
 */
package de.dalnovik.playercredit.gui;

import de.dalnovik.playercredit.PlayerCreditPlugin;
import de.dalnovik.playercredit.model.Loan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Shows all loans of a player, opens a detail GUI on click.
 */
public class MyLoansGUI implements PlayerCreditHolder {

    private static final int SLOT_BACK = 49;

    private final PlayerCreditPlugin plugin;
    private final Player viewer;
    private final Inventory inventory;
    /**
     * The list is captured when the view is created, and onClick indexes into this same list.
     */
    private final List<Loan> loans;

    public MyLoansGUI(final PlayerCreditPlugin plugin, final Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.loans = plugin.getLoanManager().getLoansOf(viewer.getUniqueId());
        this.inventory = plugin.getServer().createInventory(this, 54, plugin.getLang().get("menu.loans.title"));
        build();
    }

    public void open() {
        viewer.openInventory(inventory);
    }

    private void build() {
        GuiUtil.fill(inventory);
        int slot = 0;
        for (Loan loan : loans) {
            // Loans after the 45th are not shown; the bottom row is kept for navigation.
            if (slot >= 45) {
                break;
            }
            Map<String, String> namePh = new HashMap<>();
            namePh.put("id", String.valueOf(loan.getId()));
            namePh.put("status", plugin.getLang().status(loan.getStatus().name()));

            List<String> lore = new ArrayList<>();
            for (String line : plugin.getLang().getList("menu.loans.item-lore")) {
                lore.add(applyLoanPlaceholders(line, loan));
            }

            inventory.setItem(slot,
                    GuiUtil.item(materialFor(loan), plugin.getLang().get("menu.loans.item-name", namePh), lore));
            slot++;
        }
        inventory.setItem(SLOT_BACK, GuiUtil.backButton(plugin.getLang().get("menu.common.back")));
    }

    /**
     * Uses the same substitution as the detail view but has no status, reason or collateralNote
     * keys, so those placeholders would stay literal in this template.
     */
    private String applyLoanPlaceholders(final String line, final Loan loan) {
        Map<String, String> ph = new HashMap<>();
        ph.put("amount", plugin.getEconomyManager().format(loan.getAmount()));
        ph.put("currency", plugin.getConfigManager().currencySymbol());
        ph.put("interest", trim(loan.getInterestRate()));
        ph.put("days", String.valueOf(loan.getDurationDays()));
        ph.put("total", plugin.getEconomyManager().format(loan.getTotalOwed()));
        ph.put("paid", plugin.getEconomyManager().format(loan.getAmountRepaid()));
        ph.put("remaining", plugin.getEconomyManager().format(loan.getRemaining()));
        ph.put("due", loan.getDueAt() > 0
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(loan.getDueAt())) : "-");
        String result = line;
        for (Map.Entry<String, String> e : ph.entrySet()) {
            result = result.replace("{" + e.getKey() + "}", e.getValue());
        }
        return plugin.getLang().color(result);
    }

    /**
     * Whole numbers lose the ".0", so 12.0 becomes "12".
     */
    private String trim(final double value) {
        if (value == Math.floor(value)) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }

    /**
     * Any status other than the four named here is shown as a clock.
     */
    private Material materialFor(final Loan loan) {
        switch (loan.getStatus()) {
            case ACTIVE: return Material.GOLD_NUGGET;
            case PAID: return Material.LIME_DYE;
            case DENIED: return Material.RED_DYE;
            case DEFAULTED: return Material.BARRIER;
            default: return Material.CLOCK;
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(final InventoryClickEvent event, final Player player, final int slot) {
        if (slot == SLOT_BACK) {
            new MainMenuGUI(plugin, player).open();
            return;
        }
        // Empty slots after the last loan, and bottom-row slots other than the back button, are
        // ignored.
        if (slot < 0 || slot >= 45 || slot >= loans.size()) {
            return;
        }
        Loan loan = loans.get(slot);
        new LoanDetailGUI(plugin, player, loan).open();
    }
}
