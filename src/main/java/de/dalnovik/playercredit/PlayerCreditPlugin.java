/*
 * Boots the loan plugin. On enable it creates one instance of each manager, registers the three
 * event listeners and the /playercredit executor, and starts a repeating overdue-loan check; on
 * disable it saves loans. Managers, listeners and the command receive this plugin and reach each
 * other through its getters, so those getters return null until onEnable has assigned the fields.
 * The overdue check runs on the main server thread and compares loan statuses before and after
 * LoanManager.checkOverdueLoans. For each loan that has newly become DEFAULTED it tells online
 * approvers and, when seizing is off, hands the collateral back to an online borrower.
 */
package de.dalnovik.playercredit;

import de.dalnovik.playercredit.command.PlayerCreditCommand;
import de.dalnovik.playercredit.config.ConfigManager;
import de.dalnovik.playercredit.lang.Lang;
import de.dalnovik.playercredit.listener.BookEditListener;
import de.dalnovik.playercredit.listener.ChatInputListener;
import de.dalnovik.playercredit.listener.GUIListener;
import de.dalnovik.playercredit.manager.ApproverManager;
import de.dalnovik.playercredit.manager.BookEditManager;
import de.dalnovik.playercredit.manager.ChatInputHandler;
import de.dalnovik.playercredit.manager.CollateralHandler;
import de.dalnovik.playercredit.manager.EconomyManager;
import de.dalnovik.playercredit.manager.LoanManager;
import de.dalnovik.playercredit.manager.SessionManager;
import de.dalnovik.playercredit.model.Loan;
import de.dalnovik.playercredit.model.LoanStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerCreditPlugin extends JavaPlugin {

    private ConfigManager configManager;
    private Lang lang;
    private EconomyManager economyManager;
    private LoanManager loanManager;
    private ApproverManager approverManager;
    private SessionManager sessionManager;
    private ChatInputHandler chatInputHandler;
    private CollateralHandler collateralHandler;
    private BookEditManager bookEditManager;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml only when no file exists yet, so the
        // getters in ConfigManager read a file that already holds every shipped key.
        saveDefaultConfig();

        // Every manager is built before any listener or command is registered, so an event or
        // command that arrives afterwards finds all getters filled.
        configManager = new ConfigManager(this);
        lang = new Lang(this);
        economyManager = new EconomyManager(this);
        loanManager = new LoanManager(this);
        approverManager = new ApproverManager(this);
        sessionManager = new SessionManager();
        chatInputHandler = new ChatInputHandler(this);
        collateralHandler = new CollateralHandler(this);
        bookEditManager = new BookEditManager(this);

        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatInputListener(this), this);
        getServer().getPluginManager().registerEvents(new BookEditListener(this), this);

        PlayerCreditCommand command = new PlayerCreditCommand(this);
        // getCommand returns null for a name that is not declared in plugin.yml, so this name has
        // to match the descriptor.
        getCommand("playercredit").setExecutor(command);

        // check for overdue loans every 5 minutes (6000 ticks)
        getServer().getScheduler().runTaskTimer(this,
                this::checkOverdueLoans, 20L * 60L, 20L * 60L * 5L);

        // The economy check runs once here, so the log line reflects whether an economy was found
        // at enable time.
        getLogger().info("PlayerCredit has been enabled. Economy: "
                + (economyManager.isAvailable() ? "found" : "NOT found - install Vault + an economy plugin"));
    }

    @Override
    public void onDisable() {
        // onDisable also runs when onEnable failed part-way, and then loanManager may never have
        // been assigned.
        if (loanManager != null) {
            loanManager.save();
        }
    }

    /**
     * Only ids are remembered, so a loan that was DEFAULTED before this run is not announced
     * again. For example, if loan 3 was already defaulted and loan 7 becomes overdue now,
     * notifyDefault is called once, for loan 7.
     */
    private void checkOverdueLoans() {
        List<Loan> before = loanManager.getAllLoans();
        Set<Integer> alreadyDefaulted = new HashSet<>();
        for (Loan loan : before) {
            if (loan.getStatus() == LoanStatus.DEFAULTED) {
                alreadyDefaulted.add(loan.getId());
            }
        }
        loanManager.checkOverdueLoans();
        for (Loan loan : loanManager.getAllLoans()) {
            if (loan.getStatus() == LoanStatus.DEFAULTED
                    && !alreadyDefaulted.contains(loan.getId())) {
                notifyDefault(loan);
            }
        }
    }

    /**
     * Notifies every online approver about one newly defaulted loan. When seizing is enabled, the
     * collateral is left on the loan and approvers get an extra notice. When seizing is disabled,
     * the collateral is handed back to the borrower, but only if the borrower is online.
     */
    private void notifyDefault(Loan loan) {
        OfflinePlayer borrower = getServer().getOfflinePlayer(loan.getBorrower());
        Map<String, String> ph = new HashMap<>();
        ph.put("id", String.valueOf(loan.getId()));
        // An offline player who has never joined has no known name, so the UUID string is used in
        // its place.
        ph.put("player", borrower.getName() != null ? borrower.getName() : loan.getBorrower().toString());

        String overdueMsg = lang.getPrefixed("default_loan.overdue-notify", ph);

        for (Player online : getServer().getOnlinePlayers()) {
            if (approverManager.isApprover(online)) {
                online.sendMessage(overdueMsg);
                // The seized notice is sent only when seizing is on and the loan actually carries
                // items; this method does not move those items.
                if (configManager.seizeCollateralOnDefault() && !loan.getCollateralItems().isEmpty()) {
                    online.sendMessage(lang.getPrefixed("default_loan.collateral-seized", ph));
                }
            }
        }

        if (!configManager.seizeCollateralOnDefault() && !loan.getCollateralItems().isEmpty()) {
            // The items are copied before clearCollateral, so the loop still has them after the
            // loan's own list has been emptied.
            List<ItemStack> collateral = new ArrayList<>(loan.getCollateralItems());
            Player onlineBorrower = getServer().getPlayer(loan.getBorrower());
            // If the borrower is offline the collateral stays with the defaulted loan, as it does
            // when seizing is on, so the items are not lost.
            if (onlineBorrower != null) {
                loanManager.clearCollateral(loan);
                for (ItemStack item : collateral) {
                    // addItem returns the stacks that did not fit, keyed by their argument index;
                    // each of them is dropped at the borrower's feet so nothing is lost when the
                    // inventory is full.
                    Map<Integer, ItemStack> leftover = onlineBorrower.getInventory().addItem(item);
                    for (ItemStack dropped : leftover.values()) {
                        onlineBorrower.getWorld().dropItemNaturally(onlineBorrower.getLocation(), dropped);
                    }
                }
            }
        }
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public Lang getLang() {
        return lang;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public LoanManager getLoanManager() {
        return loanManager;
    }

    public ApproverManager getApproverManager() {
        return approverManager;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public ChatInputHandler getChatInputHandler() {
        return chatInputHandler;
    }

    public CollateralHandler getCollateralHandler() {
        return collateralHandler;
    }

    public BookEditManager getBookEditManager() {
        return bookEditManager;
    }
}
