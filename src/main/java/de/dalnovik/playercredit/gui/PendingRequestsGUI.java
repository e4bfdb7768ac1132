/*
 * Builds a 54-slot chest that shows one player head per pending loan request, filled in list order
 * from slot 0 up to slot 44, with a back button in the bottom row. The pending list is fetched
 * once in the constructor and kept. That lets onClick map a clicked slot straight back to the loan
 * at the same index. Head names and lore lines are localized text whose {placeholders} are filled
 * from each loan. Clicking a head opens ApprovalGUI for that loan, and the back button returns to
 * MainMenuGUI.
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

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * GUI listing all pending loan requests.
 *
 * Clicking a request opens the {@link ApprovalGUI} for that specific loan.
 */
public class PendingRequestsGUI implements PlayerCreditHolder {

    /**
     * Slot 49 is in the last row (45 to 53), which build never uses for requests.
     */
    private static final int SLOT_BACK = 49;

    private final PlayerCreditPlugin plugin;
    private final Player viewer;
    private final Inventory inventory;
    private final List<Loan> pending;

    public PendingRequestsGUI(PlayerCreditPlugin plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        // This is a snapshot taken at construction, so requests created or resolved later do not
        // show up until a new instance is built.
        this.pending = plugin.getLoanManager().getPendingLoans();
        this.inventory = plugin.getServer().createInventory(this, 54,
                plugin.getLang().get("menu.pending.title"));
        build();
    }

    public void open() {
        viewer.openInventory(inventory);
    }

    private void build() {
        GuiUtil.fill(inventory);
        int slot = 0;
        for (Loan loan : pending) {
            // Only slots 0 to 44 hold requests, so any loans past the 45th are not shown and
            // cannot be clicked.
            if (slot >= 45) break;
            OfflinePlayer borrower = plugin.getServer().getOfflinePlayer(loan.getBorrower());
            Map<String, String> namePh = new HashMap<>();
            // Falls back to the UUID string when the server knows no name for the borrower.
            namePh.put("player", borrower.getName() != null ? borrower.getName() : loan.getBorrower().toString());
            namePh.put("amount", plugin.getEconomyManager().format(loan.getAmount()));
            namePh.put("currency", plugin.getConfigManager().currencySymbol());

            List<String> lore = new ArrayList<>();
            for (String line : plugin.getLang().getList("menu.pending.item-lore")) {
                lore.add(applyPlaceholders(line, loan));
            }

            inventory.setItem(slot,
                    GuiUtil.playerHead(borrower, plugin.getLang().get("menu.pending.item-name", namePh), lore));
            slot++;
        }
        inventory.setItem(SLOT_BACK, GuiUtil.backButton(plugin.getLang().get("menu.common.back")));
    }

    private String applyPlaceholders(String line, Loan loan) {
        Map<String, String> ph = new HashMap<>();
        ph.put("interest", trim(loan.getInterestRate()));
        ph.put("days", String.valueOf(loan.getDurationDays()));
        ph.put("reason", loan.getReason() != null && !loan.getReason().isEmpty() ? loan.getReason() : "-");
        ph.put("collateral", describeItems(loan));
        ph.put("collateralNote", loan.getCollateralNote() != null && !loan.getCollateralNote().isEmpty()
                ? loan.getCollateralNote() : "-");
        // requestedAt is passed to Date as epoch milliseconds and formatted in the JVM default
        // time zone.
        ph.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(loan.getRequestedAt())));
        String result = line;
        // Each {key} is replaced as plain text; keys missing from the template are ignored, and
        // unknown tokens stay as written.
        for (Map.Entry<String, String> e : ph.entrySet()) {
            result = result.replace("{" + e.getKey() + "}", e.getValue());
        }
        return plugin.getLang().color(result);
    }

    private String describeItems(Loan loan) {
        if (loan.getCollateralItems().isEmpty()) return "-";
        StringBuilder sb = new StringBuilder();
        for (ItemStack item : loan.getCollateralItems()) {
            if (sb.length() > 0) sb.append(", ");
            // An entry of 3 IRON_INGOT becomes "3x iron ingot", and entries are joined with ", ".
            sb.append(item.getAmount()).append("x ").append(item.getType().name().toLowerCase().replace('_', ' '));
        }
        return sb.toString();
    }

    private String trim(double value) {
        // Whole numbers drop the fraction, so 5.0 gives "5", while 5.5 stays "5.5".
        if (value == Math.floor(value)) return String.valueOf((int) value);
        return String.valueOf(value);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(InventoryClickEvent event, Player player, int slot) {
        if (slot == SLOT_BACK) {
            new MainMenuGUI(plugin, player).open();
            return;
        }
        // Only the first 45 slots show requests
        if (slot < 0 || slot >= 45 || slot >= pending.size()) return;
        Loan loan = pending.get(slot);
        new ApprovalGUI(plugin, player, loan).open();
    }
}
