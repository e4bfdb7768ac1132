/*
 * Shows one loan's figures in a 45-slot chest. When the loan is ACTIVE or DEFAULTED, it offers to
 * repay a quarter, half or all of the remaining balance, or an amount typed in chat. Every
 * repayment path ends in repay, which checks the amount, the economy and the player's balance,
 * withdraws the money and records the payment through the loan manager. It then opens a fresh
 * detail view, or the loan list once the loan reports PAID, after returning any collateral. Status
 * and remaining balance are read from the held loan at click time, not from when the view was
 * built.
 */
package de.dalnovik.playercredit.gui;

import de.dalnovik.playercredit.PlayerCreditPlugin;
import de.dalnovik.playercredit.manager.PendingChatInput;
import de.dalnovik.playercredit.model.Loan;
import de.dalnovik.playercredit.model.LoanStatus;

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
import org.bukkit.inventory.ItemStack;

/**
 * Borrower-facing detail GUI for a single loan, with repayment options
 * (25%, 50%, 100% of remaining, or a custom amount typed in chat).
 */
public class LoanDetailGUI implements PlayerCreditHolder {

    private static final int SLOT_REPAY_25 = 20;
    private static final int SLOT_REPAY_50 = 22;
    private static final int SLOT_REPAY_FULL = 24;
    private static final int SLOT_REPAY_CUSTOM = 31;
    /**
     * Slot 36 is the first slot of the bottom row in this 45-slot inventory.
     */
    private static final int SLOT_BACK = 36;

    private final PlayerCreditPlugin plugin;
    private final Player viewer;
    private final Loan loan;
    private final Inventory inventory;

    public LoanDetailGUI(final PlayerCreditPlugin plugin, final Player viewer, final Loan loan) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.loan = loan;
        Map<String, String> titlePh = new HashMap<>();
        titlePh.put("id", String.valueOf(loan.getId()));
        // The loan id fills the {id} placeholder of the title.
        this.inventory = plugin.getServer().createInventory(this, 45, plugin.getLang().get("menu.detail.title", titlePh));
        build();
    }

    public void open() {
        viewer.openInventory(inventory);
    }

    private void build() {
        GuiUtil.fill(inventory);

        List<String> lore = new ArrayList<>();
        for (String line : plugin.getLang().getList("menu.detail.info-lore")) {
            lore.add(applyPlaceholders(line));
        }
        // The info book goes in the centre of the second row, above the repay buttons.
        inventory.setItem(13, GuiUtil.item(Material.BOOK,
                "&e" + plugin.getLang().color("Loan #" + loan.getId()), lore));

        // Repay buttons are placed only for ACTIVE or DEFAULTED loans; any other status shows just
        // the info book and the back button.
        boolean canRepay = loan.getStatus() == LoanStatus.ACTIVE || loan.getStatus() == LoanStatus.DEFAULTED;
        if (canRepay) {
            inventory.setItem(SLOT_REPAY_25, GuiUtil.item(Material.IRON_NUGGET,
                    plugin.getLang().get("menu.detail.repay-25"), null));
            inventory.setItem(SLOT_REPAY_50, GuiUtil.item(Material.IRON_INGOT,
                    plugin.getLang().get("menu.detail.repay-50"), null));
            inventory.setItem(SLOT_REPAY_FULL, GuiUtil.item(Material.GOLD_BLOCK,
                    plugin.getLang().get("menu.detail.repay-full"), null));
            inventory.setItem(SLOT_REPAY_CUSTOM, GuiUtil.item(Material.PAPER,
                    plugin.getLang().get("menu.detail.repay-custom"), null));
        }

        inventory.setItem(SLOT_BACK, GuiUtil.item(Material.ARROW,
                plugin.getLang().get("menu.detail.back"), null));
    }

    /**
     * Each {key} is replaced by plain text substitution before colour codes are applied, and
     * placeholders not in this map stay in the line as written.
     */
    private String applyPlaceholders(String line) {
        Map<String, String> ph = new HashMap<>();
        ph.put("amount", plugin.getEconomyManager().format(loan.getAmount()));
        ph.put("currency", plugin.getConfigManager().currencySymbol());
        ph.put("interest", trim(loan.getInterestRate()));
        ph.put("days", String.valueOf(loan.getDurationDays()));
        ph.put("total", plugin.getEconomyManager().format(loan.getTotalOwed()));
        ph.put("paid", plugin.getEconomyManager().format(loan.getAmountRepaid()));
        ph.put("remaining", plugin.getEconomyManager().format(loan.getRemaining()));
        ph.put("status", plugin.getLang().status(loan.getStatus().name()));
        // dueAt is formatted as epoch milliseconds in the JVM's default time zone, and a value of
        // zero or less shows "-".
        ph.put("due", loan.getDueAt() > 0
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(loan.getDueAt())) : "-");
        ph.put("reason", loan.getReason() != null && !loan.getReason().isEmpty() ? loan.getReason() : "-");
        ph.put("collateralNote", loan.getCollateralNote() != null && !loan.getCollateralNote().isEmpty() ? loan.getCollateralNote() : "-");
        String result = line;
        for (Map.Entry<String, String> e : ph.entrySet()) {
            result = result.replace("{" + e.getKey() + "}", e.getValue());
        }
        return plugin.getLang().color(result);
    }

    /**
     * Whole numbers lose the ".0", so 5.0 becomes "5" while 5.5 stays "5.5".
     */
    private String trim(final double value) {
        if (value == Math.floor(value)) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(final InventoryClickEvent event, final Player player, final int slot) {
        // Status is read again at click time, so repay slots do nothing once the loan is no longer
        // ACTIVE or DEFAULTED.
        boolean canRepay = loan.getStatus() == LoanStatus.ACTIVE || loan.getStatus() == LoanStatus.DEFAULTED;
        if (slot == SLOT_BACK) {
            new MyLoansGUI(plugin, player).open();
            return;
        }
        if (!canRepay) {
            return;
        }
        switch (slot) {
            case SLOT_REPAY_25:
                // For example, with 200 remaining this requests 50, and the 50% button requests
                // 100.
                repay(player, loan.getRemaining() * 0.25);
                break;
            case SLOT_REPAY_50:
                repay(player, loan.getRemaining() * 0.50);
                break;
            case SLOT_REPAY_FULL:
                repay(player, loan.getRemaining());
                break;
            case SLOT_REPAY_CUSTOM:
                promptCustomRepay(player);
                break;
            default:
                break;
        }
    }

    private void repay(final Player player, final double amount) {
        // Zero or negative amounts, such as a quarter of a zero balance or a typed negative
        // number, are ignored without a message.
        if (amount <= 0) {
            return;
        }
        // The 0.0001 tolerance absorbs floating-point rounding. With 100 remaining, 100.00005 is
        // accepted, while 100.001 is rejected with the remaining balance in the message.
        if (amount > loan.getRemaining() + 0.0001) {
            Map<String, String> ph = new HashMap<>();
            ph.put("remaining", plugin.getEconomyManager().format(loan.getRemaining()));
            ph.put("currency", plugin.getConfigManager().currencySymbol());
            player.sendMessage(plugin.getLang().getPrefixed("repay.more-than-owed", ph));
            return;
        }
        if (!plugin.getEconomyManager().isAvailable()) {
            player.sendMessage(plugin.getLang().getPrefixed("general.no-economy"));
            return;
        }
        if (!plugin.getEconomyManager().has(player, amount)) {
            player.sendMessage(plugin.getLang().getPrefixed("repay.not-enough-money"));
            return;
        }
        // The money is withdrawn first, then credited to the loan; the remaining balance and
        // status read below reflect the state after LoanManager.repay.
        plugin.getEconomyManager().withdraw(player, amount);
        plugin.getLoanManager().repay(loan, amount);

        Map<String, String> ph = new HashMap<>();
        ph.put("amount", plugin.getEconomyManager().format(amount));
        ph.put("remaining", plugin.getEconomyManager().format(loan.getRemaining()));
        ph.put("currency", plugin.getConfigManager().currencySymbol());
        player.sendMessage(plugin.getLang().getPrefixed("repay.success", ph));

        if (loan.getStatus() == LoanStatus.PAID) {
            Map<String, String> paidPh = new HashMap<>();
            paidPh.put("id", String.valueOf(loan.getId()));
            player.sendMessage(plugin.getLang().getPrefixed("repay.loan-paid-off", paidPh));
            if (!loan.getCollateralItems().isEmpty()) {
                // The collateral is copied before clearCollateral runs, so the items can still be
                // handed out after the loan's list is cleared.
                List<ItemStack> collateral = new ArrayList<>(loan.getCollateralItems());
                plugin.getLoanManager().clearCollateral(loan);
                boolean full = false;
                for (ItemStack item : collateral) {
                    Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);
                    for (ItemStack drop : leftover.values()) {
                        // Set when any item did not fit; those items are dropped at the player's
                        // location, and one message covers the whole batch.
                        full = true;
                        player.getWorld().dropItemNaturally(player.getLocation(), drop);
                    }
                }
                if (full) {
                    player.sendMessage(plugin.getLang().getPrefixed("repay.collateral-inventory-full"));
                } else {
                    player.sendMessage(plugin.getLang().getPrefixed("repay.collateral-returned", paidPh));
                }
            }
            new MyLoansGUI(plugin, player).open();
        } else {
            // refresh detail
            new LoanDetailGUI(plugin, player, loan).open();
        }
    }

    /**
     * Closes the inventory so the player can type in chat. The first handler parses the text with
     * parseDouble. A parsed value goes through the same repay checks as the buttons, while null
     * reopens this view. The second handler also reopens this view, and open reuses the inventory
     * built when this instance was created.
     */
    private void promptCustomRepay(final Player player) {
        player.closeInventory();
        player.sendMessage(plugin.getLang().getPrefixed("chat.enter-custom-repay"));
        player.sendMessage(plugin.getLang().getPrefixed("general.type-in-chat"));
        plugin.getSessionManager().awaitChatInput(player.getUniqueId(), new PendingChatInput(
                input -> {
                    Double value = plugin.getChatInputHandler().parseDouble(player, input);
                    if (value != null) {
                        repay(player, value);
                    } else {
                        open();
                    }
                },
                this::open
        ));
    }
}
