/*
 * Builds a 45-slot chest where a player sets up a loan request: amount, interest rate, duration,
 * reason and a collateral note. Each field is edited by closing the chest, prompting in chat and
 * reopening it. The values live in a RequestSession fetched from the session manager by the
 * player's UUID, so they survive the chest closing and are shared with the chat callbacks
 * registered here. Every chat answer ends with redraw then open, so the items show the current
 * session. Submit checks the session against the current config, creates the loan, clears the
 * session and notifies online approvers; cancel and back clear the session instead.
 */
package de.dalnovik.playercredit.gui;

import de.dalnovik.playercredit.PlayerCreditPlugin;
import de.dalnovik.playercredit.manager.PendingChatInput;
import de.dalnovik.playercredit.manager.RequestSession;
import de.dalnovik.playercredit.model.Loan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Chest GUI for creating a new loan request.
 *
 * The player edits fields (amount, interest, duration, reason, collateral
 * note) via chat prompts and confirms at the bottom. A "session" object (see
 * {@link RequestSession}) carries the intermediate state between clicks.
 *
 * Only when the player confirms is the loan created and announced to
 * approvers.
 */
public class RequestLoanGUI implements PlayerCreditHolder {

    /**
     * Slot layout for a 5-row chest: the editable fields sit in row two, the collateral note in
     * row three, and back, confirm and cancel in the last row (36 to 44).
     */
    private static final int SLOT_AMOUNT = 10;
    private static final int SLOT_INTEREST = 12;
    private static final int SLOT_DURATION = 14;
    private static final int SLOT_REASON = 16;
    /** Free-text description of the collateral. */
    private static final int SLOT_COLLATERAL_NOTE = 22;
    private static final int SLOT_BACK = 36;
    private static final int SLOT_CONFIRM = 40;
    private static final int SLOT_CANCEL = 44;

    private final PlayerCreditPlugin plugin;
    private final Player viewer;
    private final Inventory inventory;
    /**
     * The chat callbacks write into this object and redraw reads from it, so both must see the
     * same instance.
     */
    private final RequestSession session;

    public RequestLoanGUI(PlayerCreditPlugin plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.inventory = plugin.getServer().createInventory(this, 45,
                plugin.getLang().get("menu.request.title"));
        // Because this is getOrCreate, a session left from an earlier visit keeps its values; the
        // defaults passed here only seed a new one, with a negative configured minimum raised to
        // 0.
        this.session = plugin.getSessionManager().getOrCreateRequestSession(viewer.getUniqueId(),
                Math.max(plugin.getConfigManager().minAmount(), 0),
                plugin.getConfigManager().defaultInterest(),
                plugin.getConfigManager().defaultDurationDays());
        // Clamp initial amount to the configured minimum.
        if (session.getAmount() < plugin.getConfigManager().minAmount()) {
            // This covers a reused session whose amount is below the current minimum: with min 100
            // and a stored 50, the amount becomes 100.
            session.setAmount(plugin.getConfigManager().minAmount());
        }
        redraw();
    }

    public void open() {
        viewer.openInventory(inventory);
    }

    private void redraw() {
        // Every slot is rebuilt from the session each time; redraw is called from the constructor
        // and again after each chat answer.
        GuiUtil.fill(inventory);

        Map<String, String> phAmount = new HashMap<>();
        phAmount.put("amount", format(session.getAmount()));
        phAmount.put("currency", plugin.getConfigManager().currencySymbol());
        inventory.setItem(SLOT_AMOUNT, GuiUtil.item(Material.SUNFLOWER,
                plugin.getLang().get("menu.request.amount", phAmount),
                plugin.getLang().getList("menu.request.amount-lore")));

        Map<String, String> phInterest = new HashMap<>();
        // trim shows whole rates without a fraction, so 5.0 reads 5 and 2.5 stays 2.5.
        phInterest.put("interest", trim(session.getInterestRate()));
        inventory.setItem(SLOT_INTEREST, GuiUtil.item(Material.PAPER,
                plugin.getLang().get("menu.request.interest", phInterest),
                plugin.getLang().getList("menu.request.interest-lore")));

        Map<String, String> phDuration = new HashMap<>();
        phDuration.put("days", String.valueOf(session.getDurationDays()));
        inventory.setItem(SLOT_DURATION, GuiUtil.item(Material.CLOCK,
                plugin.getLang().get("menu.request.duration", phDuration),
                plugin.getLang().getList("menu.request.duration-lore")));

        Map<String, String> phReason = new HashMap<>();
        String reason = session.getReason();
        // An empty reason, including one that was all whitespace before trim, shows the localized
        // not-set text instead.
        phReason.put("reason", reason != null && !reason.isEmpty() ? reason : plugin.getLang().get("menu.request.reason-not-set"));
        inventory.setItem(SLOT_REASON, GuiUtil.item(Material.OAK_SIGN,
                plugin.getLang().get("menu.request.reason", phReason),
                plugin.getLang().getList("menu.request.reason-lore")));

        Map<String, String> phNote = new HashMap<>();
        String note = session.getCollateralNote();
        phNote.put("note", (note != null && !note.isEmpty()) ? note : plugin.getLang().get("menu.request.collateral-note-not-set"));
        inventory.setItem(SLOT_COLLATERAL_NOTE, GuiUtil.item(Material.WRITABLE_BOOK,
                plugin.getLang().get("menu.request.collateral-note", phNote),
                plugin.getLang().getList("menu.request.collateral-note-lore")));

        inventory.setItem(SLOT_CONFIRM, GuiUtil.item(Material.LIME_WOOL,
                plugin.getLang().get("menu.request.confirm"),
                plugin.getLang().getList("menu.request.confirm-lore")));
        inventory.setItem(SLOT_CANCEL, GuiUtil.item(Material.RED_WOOL,
                plugin.getLang().get("menu.request.cancel"), null));
        inventory.setItem(SLOT_BACK, GuiUtil.backButton(plugin.getLang().get("menu.common.back")));
    }

    /**
     * All money values in this GUI go through the economy manager's formatter, so prompts, items
     * and notices match.
     */
    private String format(double value) {
        return plugin.getEconomyManager().format(value);
    }

    private String trim(double value) {
        if (value == Math.floor(value)) return String.valueOf((int) value);
        return String.valueOf(value);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(InventoryClickEvent event, Player player, int slot) {
        switch (slot) {
            case SLOT_AMOUNT -> promptAmount();
            case SLOT_INTEREST -> promptInterest();
            case SLOT_DURATION -> promptDuration();
            case SLOT_REASON -> promptReason(player);
            case SLOT_COLLATERAL_NOTE -> promptCollateralNote(player);
            case SLOT_CONFIRM -> submit(player);
            case SLOT_CANCEL, SLOT_BACK -> {
                // Cancel and back both discard the edited values; this GUI itself clears the
                // session only here and in submit.
                plugin.getSessionManager().clearRequestSession(player.getUniqueId());
                new MainMenuGUI(plugin, player).open();
            }
            default -> { /* no-op */ }
        }
    }

    // ---- Prompts ------------------------------------------------------------

    private void promptAmount() {
        Map<String, String> ph = new HashMap<>();
        // The prompt shows limits through the economy formatter, while rejection messages also
        // pass the currency symbol.
        ph.put("min", format(plugin.getConfigManager().minAmount()));
        ph.put("max", format(plugin.getConfigManager().maxAmount()));
        // The chest is closed so the player can type into chat; the answer goes to the first
        // callback below.
        viewer.closeInventory();
        viewer.sendMessage(plugin.getLang().getPrefixed("chat.enter-amount", ph));
        viewer.sendMessage(plugin.getLang().getPrefixed("general.type-in-chat"));
        // The second handler, this::open, only reopens the chest and leaves the session untouched.
        plugin.getSessionManager().awaitChatInput(viewer.getUniqueId(), new PendingChatInput(
                input -> {
                    Double value = plugin.getChatInputHandler().parseDouble(viewer, input);
                    // Input that does not parse returns straight to the chest without redraw,
                    // since nothing changed.
                    if (value == null) {
                        open();
                        return;
                    }
                    double min = plugin.getConfigManager().minAmount();
                    double max = plugin.getConfigManager().maxAmount();
                    // Bounds are inclusive: with min 100 and max 5000, both 100 and 5000 are
                    // stored, while 99.99 is rejected with a message and the old amount kept.
                    if (value < min) {
                        Map<String, String> e = new HashMap<>();
                        e.put("min", format(min));
                        e.put("currency", plugin.getConfigManager().currencySymbol());
                        viewer.sendMessage(plugin.getLang().getPrefixed("request.amount-too-low", e));
                    } else if (value > max) {
                        Map<String, String> e = new HashMap<>();
                        e.put("max", format(max));
                        e.put("currency", plugin.getConfigManager().currencySymbol());
                        viewer.sendMessage(plugin.getLang().getPrefixed("request.amount-too-high", e));
                    } else {
                        session.setAmount(value);
                    }
                    // Redraw and reopen run whether or not the value was accepted, so a rejected
                    // entry shows the unchanged amount.
                    redraw();
                    open();
                },
                this::open));
    }

    private void promptInterest() {
        // When custom rates are off, the click only sends a message; the chest stays open and no
        // chat input is awaited.
        if (!plugin.getConfigManager().allowCustomRate()) {
            viewer.sendMessage(plugin.getLang().getPrefixed("request.custom-rate-disabled"));
            return;
        }
        Map<String, String> ph = new HashMap<>();
        // Interest limits are shown through trim, so a limit of 5.0 prints as 5.
        ph.put("min", trim(plugin.getConfigManager().minInterest()));
        ph.put("max", trim(plugin.getConfigManager().maxInterest()));
        viewer.closeInventory();
        viewer.sendMessage(plugin.getLang().getPrefixed("chat.enter-interest", ph));
        viewer.sendMessage(plugin.getLang().getPrefixed("general.type-in-chat"));
        plugin.getSessionManager().awaitChatInput(viewer.getUniqueId(), new PendingChatInput(
                input -> {
                    Double value = plugin.getChatInputHandler().parseDouble(viewer, input);
                    if (value == null) {
                        open();
                        return;
                    }
                    double min = plugin.getConfigManager().minInterest();
                    double max = plugin.getConfigManager().maxInterest();
                    // Same inclusive range rule as the amount, using the configured interest
                    // limits; a rejected value leaves the session rate unchanged.
                    if (value < min) {
                        Map<String, String> e = new HashMap<>();
                        e.put("min", trim(min));
                        viewer.sendMessage(plugin.getLang().getPrefixed("request.interest-too-low", e));
                    } else if (value > max) {
                        Map<String, String> e = new HashMap<>();
                        e.put("max", trim(max));
                        viewer.sendMessage(plugin.getLang().getPrefixed("request.interest-too-high", e));
                    } else {
                        session.setInterestRate(value);
                    }
                    redraw();
                    open();
                },
                this::open));
    }

    private void promptDuration() {
        if (!plugin.getConfigManager().allowCustomDuration()) {
            viewer.sendMessage(plugin.getLang().getPrefixed("request.custom-duration-disabled"));
            return;
        }
        Map<String, String> ph = new HashMap<>();
        ph.put("min", String.valueOf(plugin.getConfigManager().minDurationDays()));
        ph.put("max", String.valueOf(plugin.getConfigManager().maxDurationDays()));
        viewer.closeInventory();
        viewer.sendMessage(plugin.getLang().getPrefixed("chat.enter-duration", ph));
        viewer.sendMessage(plugin.getLang().getPrefixed("general.type-in-chat"));
        plugin.getSessionManager().awaitChatInput(viewer.getUniqueId(), new PendingChatInput(
                input -> {
                    Double value = plugin.getChatInputHandler().parseDouble(viewer, input);
                    if (value == null) {
                        open();
                        return;
                    }
                    int min = plugin.getConfigManager().minDurationDays();
                    int max = plugin.getConfigManager().maxDurationDays();
                    // Rounding happens before the range check: 7.4 becomes 7 and 7.5 becomes 8, so
                    // with min 1 an input of 0.6 rounds to 1 and is accepted.
                    int days = (int) Math.round(value);
                    if (days < min) {
                        Map<String, String> e = new HashMap<>();
                        e.put("min", String.valueOf(min));
                        viewer.sendMessage(plugin.getLang().getPrefixed("request.duration-too-low", e));
                    } else if (days > max) {
                        Map<String, String> e = new HashMap<>();
                        e.put("max", String.valueOf(max));
                        viewer.sendMessage(plugin.getLang().getPrefixed("request.duration-too-high", e));
                    } else {
                        session.setDurationDays(days);
                    }
                    redraw();
                    open();
                },
                this::open));
    }

    private void promptReason(Player player) {
        // The reason and note prompts act on the clicking player, while the other prompts use the
        // viewer this GUI was opened for.
        player.closeInventory();
        player.sendMessage(plugin.getLang().getPrefixed("chat.enter-reason"));
        player.sendMessage(plugin.getLang().getPrefixed("general.type-in-chat"));
        plugin.getSessionManager().awaitChatInput(player.getUniqueId(), new PendingChatInput(
                input -> {
                    // Any text is accepted; trim means whitespace-only input stores an empty
                    // reason, which redraw shows as not set and submit treats as missing.
                    session.setReason(input.trim());
                    redraw();
                    open();
                },
                this::open));
    }

    private void promptCollateralNote(Player player) {
        player.closeInventory();
        player.sendMessage(plugin.getLang().getPrefixed("chat.enter-collateral-note"));
        player.sendMessage(plugin.getLang().getPrefixed("general.type-in-chat"));
        plugin.getSessionManager().awaitChatInput(player.getUniqueId(), new PendingChatInput(
                input -> {
                    // Like the reason, the note is trimmed and stored without checks, and an empty
                    // result counts as no collateral in submit.
                    session.setCollateralNote(input.trim());
                    redraw();
                    open();
                },
                this::open));
    }

    // ---- Submission ---------------------------------------------------------

    private void submit(Player player) {
        // Bounds are read again from config, so an amount accepted earlier is rejected here if the
        // limits have since changed to exclude it.
        double min = plugin.getConfigManager().minAmount();
        double max = plugin.getConfigManager().maxAmount();
        if (session.getAmount() < min) {
            Map<String, String> ph = new HashMap<>();
            ph.put("min", format(min));
            ph.put("currency", plugin.getConfigManager().currencySymbol());
            player.sendMessage(plugin.getLang().getPrefixed("request.amount-too-low", ph));
            return;
        }
        if (session.getAmount() > max) {
            Map<String, String> ph = new HashMap<>();
            ph.put("max", format(max));
            ph.put("currency", plugin.getConfigManager().currencySymbol());
            player.sendMessage(plugin.getLang().getPrefixed("request.amount-too-high", ph));
            return;
        }
        // The reason rule applies only when the config requires it, and a null or empty reason
        // fails it.
        if (plugin.getConfigManager().requireReason() && (session.getReason() == null || session.getReason().isEmpty())) {
            player.sendMessage(plugin.getLang().getPrefixed("request.reason-required"));
            return;
        }
        // Only the written collateral note counts as collateral here.
        boolean hasCollateral = session.getCollateralNote() != null && !session.getCollateralNote().isEmpty();
        if (plugin.getConfigManager().requireCollateral() && !hasCollateral) {
            player.sendMessage(plugin.getLang().getPrefixed("request.collateral-required"));
            return;
        }
        int maxActive = plugin.getConfigManager().maxActiveLoans();
        // Active and pending loans are counted together, and the limit is inclusive: with
        // maxActive 3, a player who already has 3 cannot submit, and with 0 no one can.
        if (plugin.getLoanManager().getActiveOrPendingLoansOf(player.getUniqueId()).size() >= maxActive) {
            Map<String, String> ph = new HashMap<>();
            ph.put("max", String.valueOf(maxActive));
            player.sendMessage(plugin.getLang().getPrefixed("request.too-many-active", ph));
            return;
        }

        double interest = session.getInterestRate();
        // Whatever the session holds is replaced by the configured default when custom values are
        // off; for example, a session rate of 8 becomes the default rate when custom rates are
        // disabled.
        if (!plugin.getConfigManager().allowCustomRate()) interest = plugin.getConfigManager().defaultInterest();
        int duration = session.getDurationDays();
        if (!plugin.getConfigManager().allowCustomDuration()) duration = plugin.getConfigManager().defaultDurationDays();

        // No collateral items are attached at request time; only the written
        // collateral note is recorded.
        Loan loan = plugin.getLoanManager().createLoan(player.getUniqueId(), session.getAmount(), interest,
                duration, session.getReason(), new ArrayList<>(), session.getCollateralNote());
        // The session is cleared only after the loan exists, so a rejected submit keeps the
        // player's inputs for another try.
        plugin.getSessionManager().clearRequestSession(player.getUniqueId());
        player.closeInventory();
        player.sendMessage(plugin.getLang().getPrefixed("request.submitted"));

        Map<String, String> notify = new HashMap<>();
        // The notice uses the submitting player's name and the amount stored on the created loan.
        notify.put("player", player.getName());
        notify.put("amount", format(loan.getAmount()));
        notify.put("currency", plugin.getConfigManager().currencySymbol());
        // The message is built once and sent to each online player the approver manager accepts;
        // approvers who are offline get no message here.
        String notifyMessage = plugin.getLang().getPrefixed("request.notify-approver", notify);
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            if (plugin.getApproverManager().isApprover(online)) {
                online.sendMessage(notifyMessage);
            }
        }
    }

}
