/*
 * Shows one pending loan to an approver in a chest screen and lets the approver adjust amount,
 * interest and duration, then accept or deny. build() repaints every slot from the current Loan
 * fields, so each edit changes the Loan, saves through LoanManager and calls build() again instead
 * of patching single items. Left and right clicks step a value; the drop key closes the screen and
 * waits for a typed value through SessionManager, after which the screen is rebuilt and reopened.
 * Accept pays the borrower through the economy, deny returns collateral to an online borrower, and
 * both end on PendingRequestsGUI.
 */
package de.dalnovik.playercredit.gui;

import de.dalnovik.playercredit.PlayerCreditPlugin;
import de.dalnovik.playercredit.manager.PendingChatInput;
import de.dalnovik.playercredit.model.Loan;
import de.dalnovik.playercredit.model.LoanStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ApprovalGUI implements PlayerCreditHolder {

    // layout
    private static final int SLOT_HEAD = 4;
    /**
     * Slots count from 0 in rows of nine. The head sits in the middle of the top row, the four
     * editable fields in the second row and the collateral across the third row; back, accept and
     * deny sit at the left, middle and right of the bottom row.
     */
    private static final int SLOT_AMOUNT = 10;
    private static final int SLOT_INTEREST = 12;
    private static final int SLOT_DURATION = 14;
    private static final int SLOT_NOTE = 16;
    /**
     * Only the first five collateral items can be shown; any further items stay on the loan but
     * have no slot.
     */
    private static final int[] COLLATERAL_SLOTS = {19, 20, 21, 22, 23};
    private static final int SLOT_BACK = 36;
    private static final int SLOT_ACCEPT = 40;
    private static final int SLOT_DENY = 44;

    private final PlayerCreditPlugin plugin;
    private final Player viewer;
    /**
     * The setters here change this Loan object directly, and its status is read again on every
     * click and every typed value.
     */
    private final Loan loan;
    private final Inventory inventory;

    public ApprovalGUI(PlayerCreditPlugin plugin, Player viewer, Loan loan) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.loan = loan;
        // 45 slots make five rows. This object is the inventory's holder, which lets a click in
        // the inventory be traced back to this screen.
        this.inventory = plugin.getServer().createInventory(this, 45,
                plugin.getLang().get("menu.approval.title"));
        build();
    }

    public void open() {
        viewer.openInventory(inventory);
    }

    private void build() {
        // The fill comes first so that any slot not set below keeps a filler item.
        GuiUtil.fill(inventory);
        OfflinePlayer borrower = plugin.getServer().getOfflinePlayer(loan.getBorrower());

        // amount
        Map<String, String> amountPh = new HashMap<>();
        amountPh.put("amount", plugin.getEconomyManager().format(loan.getAmount()));
        amountPh.put("currency", plugin.getConfigManager().currencySymbol());
        inventory.setItem(SLOT_AMOUNT, GuiUtil.item(Material.SUNFLOWER,
                plugin.getLang().get("menu.approval.edit-amount", amountPh),
                List.of("&7Left click: +", "&7Right click: -", "&eDrop key: custom value")));

        // interest
        Map<String, String> interestPh = new HashMap<>();
        interestPh.put("interest", trim(loan.getInterestRate()));
        inventory.setItem(SLOT_INTEREST, GuiUtil.item(Material.PAPER,
                plugin.getLang().get("menu.approval.edit-interest", interestPh),
                List.of("&7Left click: +1%", "&7Right click: -1%", "&eDrop key: custom value")));

        // duration
        Map<String, String> durationPh = new HashMap<>();
        durationPh.put("days", String.valueOf(loan.getDurationDays()));
        inventory.setItem(SLOT_DURATION, GuiUtil.item(Material.CLOCK,
                plugin.getLang().get("menu.approval.edit-duration", durationPh),
                List.of("&7Left click: +1 day", "&7Right click: -1 day", "&eDrop key: custom value")));

        // collateral note (book)
        List<String> noteLore = new ArrayList<>();
        // A null or empty note is shown as "-".
        noteLore.add("&7" + (loan.getCollateralNote() != null && !loan.getCollateralNote().isEmpty()
                ? loan.getCollateralNote() : "-"));
        inventory.setItem(SLOT_NOTE, GuiUtil.item(Material.WRITABLE_BOOK,
                "&aCollateral note", noteLore));

        // borrower head
        List<String> reasonLore = new ArrayList<>();
        reasonLore.add("&7Player: &f" + (borrower.getName() != null ? borrower.getName() : loan.getBorrower()));
        reasonLore.add("&7Reason: &f" + (loan.getReason() != null && !loan.getReason().isEmpty()
                ? loan.getReason() : "-"));
        inventory.setItem(SLOT_HEAD, GuiUtil.playerHead(borrower,
                "&e" + (borrower.getName() != null ? borrower.getName() : "?"), reasonLore));

        // collateral items
        for (int i = 0; i < COLLATERAL_SLOTS.length; i++) {
            if (i < loan.getCollateralItems().size()) {
                // Clones keep the displayed stacks apart from the loan's own list; slots beyond
                // the item count get filler instead.
                inventory.setItem(COLLATERAL_SLOTS[i], loan.getCollateralItems().get(i).clone());
            } else {
                inventory.setItem(COLLATERAL_SLOTS[i], GuiUtil.filler());
            }
        }

        // accept / deny
        inventory.setItem(SLOT_ACCEPT, GuiUtil.item(Material.LIME_WOOL,
                plugin.getLang().get("menu.approval.accept"), null));
        inventory.setItem(SLOT_DENY, GuiUtil.item(Material.RED_WOOL,
                plugin.getLang().get("menu.approval.deny"), null));
        inventory.setItem(SLOT_BACK, GuiUtil.backButton(plugin.getLang().get("menu.approval.back")));
    }

    /**
     * Whole numbers lose their decimal part: 5.0 becomes "5" and 5.5 stays "5.5".
     */
    private String trim(double value) {
        if (value == Math.floor(value)) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(InventoryClickEvent event, Player player, int slot) {
        // A loan accepted or denied elsewhere since this screen opened is not acted on again; the
        // approver is taken back to the list, which no longer shows it.
        if (loan.getStatus() != LoanStatus.PENDING && slot != SLOT_BACK) {
            new PendingRequestsGUI(plugin, player).open();
            return;
        }
        // Clicks on the head, the note, collateral or filler slots do nothing.
        switch (slot) {
            case SLOT_AMOUNT -> handleAmountEdit(event, player);
            case SLOT_INTEREST -> handleInterestEdit(event, player);
            case SLOT_DURATION -> handleDurationEdit(event, player);
            case SLOT_ACCEPT -> accept(player);
            case SLOT_DENY -> deny(player);
            case SLOT_BACK -> new PendingRequestsGUI(plugin, player).open();
            default -> {}
        }
    }

    private void handleAmountEdit(InventoryClickEvent event, Player player) {
        if (event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP) {
            promptAmount(player);
            return;
        }
        double min = plugin.getConfigManager().minAmount();
        double max = plugin.getConfigManager().maxAmount();
        // The step is a tenth of the minimum amount, rounded, and at least 1. With min 100 the
        // step is 10; with min 5, Math.round(0.5) gives 1; with min 0 the step is also 1.
        double step = Math.max(1, Math.round(min / 10.0));
        // Clicks that are neither left nor right give a delta of 0, but the loan is still saved
        // and the screen rebuilt.
        double delta = event.isLeftClick() ? step : (event.isRightClick() ? -step : 0);
        // The result is clamped to the configured range. For example, with max 100000, a left
        // click at 99995 with step 10 sets 100000.
        double newAmount = Math.max(min, Math.min(max, loan.getAmount() + delta));
        loan.setAmount(newAmount);
        plugin.getLoanManager().save();
        build();
    }

    private void handleInterestEdit(InventoryClickEvent event, Player player) {
        if (event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP) {
            promptInterest(player);
            return;
        }
        double min = plugin.getConfigManager().minInterest();
        double max = plugin.getConfigManager().maxInterest();
        double delta = event.isLeftClick() ? 1 : (event.isRightClick() ? -1 : 0);
        // Interest moves by one percentage point, then is clamped; at max 25, a left click on 24.5
        // gives 25 rather than 25.5.
        double newRate = Math.max(min, Math.min(max, loan.getInterestRate() + delta));
        loan.setInterestRate(newRate);
        plugin.getLoanManager().save();
        build();
    }

    private void handleDurationEdit(InventoryClickEvent event, Player player) {
        if (event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP) {
            promptDuration(player);
            return;
        }
        int min = plugin.getConfigManager().minDurationDays();
        int max = plugin.getConfigManager().maxDurationDays();
        int delta = event.isLeftClick() ? 1 : (event.isRightClick() ? -1 : 0);
        // Days move by one inside the configured range; with min 1, a right click at 1 day stays
        // at 1.
        int newDays = Math.max(min, Math.min(max, loan.getDurationDays() + delta));
        loan.setDurationDays(newDays);
        plugin.getLoanManager().save();
        build();
    }

    private void promptAmount(Player player) {
        // The inventory is closed so the player can type. The next chat line goes to the callback;
        // the second callback reopens the GUI when the input is cancelled. A value typed after the
        // loan was accepted or denied elsewhere is not applied.
        player.closeInventory();
        player.sendMessage(plugin.getLang().getPrefixed("chat.enter-new-amount"));
        player.sendMessage(plugin.getLang().getPrefixed("general.type-in-chat"));
        plugin.getSessionManager().awaitChatInput(player.getUniqueId(), new PendingChatInput(input -> {
            Double value = plugin.getChatInputHandler().parseDouble(player, input);
            if (value != null && loan.getStatus() == LoanStatus.PENDING) {
                double min = plugin.getConfigManager().minAmount();
                double max = plugin.getConfigManager().maxAmount();
                loan.setAmount(Math.max(min, Math.min(max, value)));
                plugin.getLoanManager().save();
                Map<String, String> ph = new HashMap<>();
                ph.put("amount", plugin.getEconomyManager().format(loan.getAmount()));
                ph.put("currency", plugin.getConfigManager().currencySymbol());
                player.sendMessage(plugin.getLang().getPrefixed("approval.amount-updated", ph));
            }
            build();
            open();
        }, this::open));
    }

    private void promptInterest(Player player) {
        player.closeInventory();
        player.sendMessage(plugin.getLang().getPrefixed("chat.enter-new-interest"));
        player.sendMessage(plugin.getLang().getPrefixed("general.type-in-chat"));
        plugin.getSessionManager().awaitChatInput(player.getUniqueId(), new PendingChatInput(input -> {
            Double value = plugin.getChatInputHandler().parseDouble(player, input);
            if (value != null && loan.getStatus() == LoanStatus.PENDING) {
                double min = plugin.getConfigManager().minInterest();
                double max = plugin.getConfigManager().maxInterest();
                loan.setInterestRate(Math.max(min, Math.min(max, value)));
                plugin.getLoanManager().save();
                Map<String, String> ph = new HashMap<>();
                ph.put("interest", trim(loan.getInterestRate()));
                player.sendMessage(plugin.getLang().getPrefixed("approval.interest-updated", ph));
            }
            build();
            open();
        }, this::open));
    }

    private void promptDuration(Player player) {
        player.closeInventory();
        player.sendMessage(plugin.getLang().getPrefixed("chat.enter-new-duration"));
        player.sendMessage(plugin.getLang().getPrefixed("general.type-in-chat"));
        plugin.getSessionManager().awaitChatInput(player.getUniqueId(), new PendingChatInput(input -> {
            Double value = plugin.getChatInputHandler().parseDouble(player, input);
            if (value != null && loan.getStatus() == LoanStatus.PENDING) {
                int min = plugin.getConfigManager().minDurationDays();
                int max = plugin.getConfigManager().maxDurationDays();
                // The typed number is rounded to whole days before clamping, so 2.5 becomes 3 and
                // 2.4 becomes 2.
                int days = (int) Math.round(value);
                loan.setDurationDays(Math.max(min, Math.min(max, days)));
                plugin.getLoanManager().save();
                Map<String, String> ph = new HashMap<>();
                ph.put("days", String.valueOf(loan.getDurationDays()));
                player.sendMessage(plugin.getLang().getPrefixed("approval.duration-updated", ph));
            }
            build();
            open();
        }, this::open));
    }

    private void accept(Player player) {
        // The check comes before acceptLoan, so the loan is not marked accepted when there is no
        // economy to pay out.
        if (!plugin.getEconomyManager().isAvailable()) {
            player.sendMessage(plugin.getLang().getPrefixed("general.no-economy"));
            return;
        }
        OfflinePlayer borrower = plugin.getServer().getOfflinePlayer(loan.getBorrower());
        // The loan is accepted before the deposit, and the deposit pays loan.getAmount(), so any
        // amount edits made on this screen are what the borrower receives.
        plugin.getLoanManager().acceptLoan(loan, player.getUniqueId());
        plugin.getEconomyManager().deposit(borrower, loan.getAmount());

        Map<String, String> ph = new HashMap<>();
        ph.put("id", String.valueOf(loan.getId()));
        ph.put("player", borrower.getName() != null ? borrower.getName() : loan.getBorrower().toString());
        ph.put("amount", plugin.getEconomyManager().format(loan.getAmount()));
        ph.put("currency", plugin.getConfigManager().currencySymbol());

        player.sendMessage(plugin.getLang().getPrefixed("approval.accepted", ph));
        Player online = plugin.getServer().getPlayer(loan.getBorrower());
        // Only an online borrower gets the notice; an offline borrower is told nothing here.
        if (online != null) {
            online.sendMessage(plugin.getLang().getPrefixed("approval.accepted-player", ph));
        }
        new PendingRequestsGUI(plugin, player).open();
    }

    private void deny(Player player) {
        // Denial needs no economy. Collateral goes back only to an online borrower; if they are
        // offline it stays with the denied loan and is not cleared.
        OfflinePlayer borrower = plugin.getServer().getOfflinePlayer(loan.getBorrower());
        plugin.getLoanManager().denyLoan(loan, player.getUniqueId());

        // return collateral items
        if (!loan.getCollateralItems().isEmpty()) {
            // The items are copied before clearCollateral, so they can still be handed back after
            // the loan's list is emptied.
            List<ItemStack> collateral = new ArrayList<>(loan.getCollateralItems());
            Player online = plugin.getServer().getPlayer(loan.getBorrower());
            if (online != null) {
                plugin.getLoanManager().clearCollateral(loan);
                for (ItemStack item : collateral) {
                    // Stacks that do not fit in the borrower's inventory come back from addItem
                    // and are dropped at the borrower's location.
                    Map<Integer, ItemStack> leftover = online.getInventory().addItem(item);
                    for (ItemStack dropped : leftover.values()) {
                        online.getWorld().dropItemNaturally(online.getLocation(), dropped);
                    }
                }
            }
        }

        Map<String, String> ph = new HashMap<>();
        ph.put("id", String.valueOf(loan.getId()));
        ph.put("player", borrower.getName() != null ? borrower.getName() : loan.getBorrower().toString());
        player.sendMessage(plugin.getLang().getPrefixed("approval.denied", ph));
        Player online = plugin.getServer().getPlayer(loan.getBorrower());
        if (online != null) {
            Map<String, String> borrowerPh = new HashMap<>();
            borrowerPh.put("id", String.valueOf(loan.getId()));
            borrowerPh.put("approver", player.getName());
            online.sendMessage(plugin.getLang().getPrefixed("approval.denied-player", borrowerPh));
        }
        new PendingRequestsGUI(plugin, player).open();
    }
}
