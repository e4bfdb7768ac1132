package de.dalnovik.playercredit;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalnovik.playercredit.model.Loan;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import org.bukkit.ChatColor;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;
import standin.StandInSender;
import standin.StandInServer;

/** Starts the plugin in a stand-in server on a temporary data folder; alice borrows, bob approves. */
abstract class PluginTest {

    /**
     * A fresh folder per test, so no loans.yml or config carries over.
     */
    @TempDir
    Path dir;
    StandInServer server;
    PlayerCreditPlugin plugin;
    StandInSender console;
    StandInPlayer alice;
    StandInPlayer bob;

    @BeforeEach
    void startServer() throws Exception {
        start(true);
    }

    void start(boolean economy) throws Exception {
        server = new StandInServer(dir.toFile(), null, economy);
        plugin = (PlayerCreditPlugin) server.start();
        console = server.console();
        alice = server.join("alice");
        bob = server.join("bob", "playercredit.approve");
    }

    /**
     * The data folder stays the same, so saved loans are read back.
     */
    void restart(boolean economy) throws Exception {
        server.stop();
        start(economy);
    }

    void cmd(StandInSender sender, String line) {
        server.dispatch(sender, line);
    }

    void click(StandInPlayer player, int... slots) {
        // Slots are clicked in order, so click(p, 20, 0) opens a menu and then clicks inside it.
        for (int slot : slots) server.click(player, slot, ClickType.LEFT);
    }

    /** Chat answers run on the next tick. */
    void chat(StandInPlayer player, String text) {
        server.chat(player, text);
        server.tick(1);
    }

    /** A request typed through the form: amount, reason, confirm. */
    void request(StandInPlayer player, String amount, String reason) {
        cmd(player, "/playercredit");
        click(player, 11, 10);
        chat(player, amount);
        click(player, 16);
        chat(player, reason);
        click(player, 40);
    }

    void config(String path, Object value) {
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        // The reload makes the plugin read the changed file.
        cmd(console, "/playercredit reload");
    }

    Loan loan(int id) {
        return plugin.getLoanManager().getLoan(id);
    }

    Loan newLoan(StandInPlayer borrower, double amount, ItemStack... items) {
        // Skips the form: 10% interest, 7 days, reason "a car" and note "my house".
        return plugin.getLoanManager().createLoan(borrower.getUniqueId(), amount, 10, 7, "a car",
                List.of(items), "my house");
    }

    Loan active(StandInPlayer borrower, double amount, ItemStack... items) {
        Loan loan = newLoan(borrower, amount, items);
        // Bob is the reviewer of every loan made active here.
        plugin.getLoanManager().acceptLoan(loan, bob.getUniqueId());
        return loan;
    }

    double money(StandInPlayer player) {
        return server.economy().getBalance(player);
    }

    String file(String name) throws IOException {
        return Files.readString(dir.resolve(name));
    }

    static String last(StandInSender sender) {
        List<String> messages = sender.messages();
        // Gives "" when nothing was sent.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    static long told(StandInSender sender, String part) {
        return sender.messages().stream().filter(m -> m.contains(part)).count();
    }

    static void assertTold(StandInSender sender, String part) {
        assertTrue(told(sender, part) > 0, () -> sender.getName() + " was not told '" + part + "': " + sender.messages());
    }

    static String title(StandInPlayer player) {
        // Colours are stripped, and the result is null when no view is open.
        return player.getOpenInventory() == null ? null : ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    static ItemStack item(StandInPlayer player, int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot);
    }

    static String name(StandInPlayer player, int slot) {
        return ChatColor.stripColor(item(player, slot).getItemMeta().getDisplayName());
    }

    static String lore(StandInPlayer player, int slot) {
        // Lore lines are joined with "|" so one check can span lines.
        return ChatColor.stripColor(String.join("|", item(player, slot).getItemMeta().getLore()));
    }

    static List<ItemStack> contents(StandInPlayer player) {
        // Empty slots are dropped.
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).toList();
    }
}
