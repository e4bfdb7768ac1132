/*
 * Covers start, reload and storage. A fresh start writes the default files and logs the economy,
 * and stop and each loan change write loans.yml. Reload applies edited files for admins and the
 * console only, and a restart reads loans back with their items, request time and id sequence.
 */
package de.dalnovik.playercredit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalnovik.playercredit.model.Loan;
import de.dalnovik.playercredit.model.LoanStatus;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;
import standin.StandInServer;

class StartAndStorageTest extends PluginTest {

    @Test
    void j1StartWritesDefaultFilesLogsTheEconomyAndStopSavesLoans() throws Exception {
        Path folder = dir.resolve("fresh");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // A separate server in its own folder, logging into a buffer so its start-up lines can be
        // searched.
        StandInServer fresh = new StandInServer(folder.toFile(), new PrintStream(log, true), true);
        PlayerCreditPlugin started = (PlayerCreditPlugin) fresh.start();

        assertTrue(Files.readString(folder.resolve("config.yml")).contains("max-active-loans-per-player: 1"));
        assertTrue(Files.readString(folder.resolve("messages.yml")).contains("no-economy:"));
        assertTrue(log.toString().contains("Economy: found"), log::toString);
        started.getLoanManager().createLoan(UUID.randomUUID(), 300, 5, 7, "rent", List.of(), "");
        // Deleting loans.yml first shows that stop writes the file itself.
        Files.delete(folder.resolve("loans.yml"));
        fresh.stop();
        assertTrue(Files.readString(folder.resolve("loans.yml")).contains("reason: rent"));
    }

    @Test
    void j3ReloadReadsConfigAndMessagesAgainForAdminsAndConsoleOnly() throws Exception {
        // Both files are edited on disk, so the new values show only after a reload.
        Files.writeString(dir.resolve("messages.yml"),
                file("messages.yml").replace("Only players can use this.", "Players only here."));
        Files.writeString(dir.resolve("config.yml"),
                file("config.yml").replace("min-amount: 100.0", "min-amount: 250.0"));

        // alice lacks playercredit.admin and is refused, and the console still gets the old text.
        cmd(alice, "/playercredit reload");
        assertTrue(last(alice).contains("You do not have permission to do that."));
        cmd(console, "/playercredit");
        assertTrue(last(console).contains("Only players can use this."));

        StandInPlayer admin = server.join("carol", "playercredit.admin");
        cmd(admin, "/playercredit reload");
        assertTrue(last(admin).contains("Configuration and messages reloaded."));
        cmd(console, "/playercredit");
        assertTrue(last(console).contains("Players only here."));
        cmd(alice, "/playercredit");
        click(alice, 11);
        // The new min-amount of 250 becomes the form's starting amount.
        assertEquals("Amount: 250.00$", name(alice, 10));

        cmd(console, "/playercredit reload");
        assertTrue(last(console).contains("Configuration and messages reloaded."));
    }

    @Test
    void j11LoansAreWrittenOnEveryChangeAndReadAtStart() throws Exception {
        request(alice, "500", "a boat");
        assertTrue(file("loans.yml").contains("status: PENDING"));
        cmd(bob, "/playercredit");
        // Bob's accept clicks rewrite the file with the new status.
        click(bob, 20, 0, 40);
        assertTrue(file("loans.yml").contains("status: ACTIVE"));

        // After the restart the loan is read back from the file, including the due time set when
        // it was accepted.
        restart(true);
        Loan loan = loan(1);
        assertEquals(LoanStatus.ACTIVE, loan.getStatus());
        assertEquals(500, loan.getAmount());
        assertEquals("a boat", loan.getReason());
        assertEquals(bob.getUniqueId(), loan.getReviewedBy());
        assertTrue(loan.getDueAt() > System.currentTimeMillis());
    }

    @Test
    void idsGoOnAfterTheHighestStoredOneAndItemsAndRequestDateSurvive() throws Exception {
        newLoan(alice, 100);
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = sword.getItemMeta();
        meta.setDisplayName("Grandpa's sword");
        sword.setItemMeta(meta);
        Loan withItems = newLoan(alice, 200, new ItemStack(Material.DIAMOND, 3), sword);
        // A fixed request time, so that it can be compared exactly after loading.
        withItems.setRequestedAt(1_000_000_000_000L);
        server.stop();
        // With the server stopped, the second loan's id becomes 7; the newline limits the match to
        // that exact line.
        Files.writeString(dir.resolve("loans.yml"), file("loans.yml").replace("id: 2\n", "id: 7\n"));

        start(true);
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 3), sword), loan(7).getCollateralItems());
        assertEquals(1_000_000_000_000L, loan(7).getRequestedAt());
        assertTrue(loan(1).getCollateralItems().isEmpty());
        // New ids continue after the highest stored id: 8, then 9.
        assertEquals(8, newLoan(bob, 300).getId());
        request(server.join("carol"), "400", "tools");
        assertEquals(400, loan(9).getAmount());
        // After the next save, id 2 is gone from the file, since that loan is now stored as 7.
        assertFalse(file("loans.yml").contains("id: 2\n"));
    }
}
