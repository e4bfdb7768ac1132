// Stand-in server console, written for this project; not a real server's code. Starts the
// stand-in server with the plugin and reads lines from standard input until "stop".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public final class Console {

    private static final String USAGE = "usage: join NAME [PERMISSION ...] | NAME /COMMAND [ARGS] | console /COMMAND [ARGS]"
            + " | NAME click SLOT [left|right|middle|drop|control_drop|shift_left] | NAME chat TEXT"
            + " | NAME book PAGE|PAGE|... | NAME give MATERIAL [AMOUNT] | NAME inventory | NAME look | NAME close"
            + " | NAME quit | money NAME [AMOUNT] | wait TICKS | stop";

    private Console() {
    }

    /** Arguments: the data folder (default run/plugins/PlayerCredit) and --no-economy. */
    public static void main(String[] args) throws Exception {
        File dataFolder = new File("run/plugins/PlayerCredit");
        boolean economy = true;
        for (String arg : args) {
            if (arg.equals("--no-economy")) {
                economy = false;
            } else {
                dataFolder = new File(arg);
            }
        }
        StandInServer server = new StandInServer(dataFolder, System.out, economy);
        server.start();
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            try {
                if (!run(server, line)) System.out.println(USAGE);
            } catch (IllegalArgumentException e) {
                System.out.println("! " + e.getMessage() + "\n" + USAGE);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            // A real server ticks on its own clock, about twenty times a second; here time moves
            // one tick per command line, plus whatever wait asks for.
            server.tick(1);
        }
        server.stop();
    }

    /** False for a line it cannot read. */
    private static boolean run(StandInServer server, String line) {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "join":
                if (words.length < 2) return false;
                String[] permissions = words.length > 2 ? words[2].split("\\s+") : new String[0];
                server.join(words[1], permissions);
                return true;
            case "console":
                if (words.length < 2) return false;
                server.dispatch(server.console(), line.substring("console".length()));
                return true;
            case "wait":
                if (words.length != 2) return false;
                server.tick(Long.parseLong(words[1]));
                return true;
            case "money":
                return money(server, words);
            default:
                return playerAction(server, words);
        }
    }

    private static boolean money(StandInServer server, String[] words) {
        if (words.length < 2) return false;
        if (server.economy() == null) {
            System.out.println("no economy (started with --no-economy)");
            return true;
        }
        StandInPlayer player = server.player(words[1]);
        if (player == null) throw new IllegalStateException(words[1] + " is not online");
        if (words.length == 3) {
            server.economy().setBalance(player, Double.parseDouble(words[2]));
        } else {
            server.economy().report(player);
        }
        return true;
    }

    private static boolean playerAction(StandInServer server, String[] words) {
        if (words.length < 2) return false;
        StandInPlayer player = server.player(words[0]);
        if (player == null) throw new IllegalStateException(words[0] + " is not online");
        String rest = words.length > 2 ? words[2] : "";
        if (words[1].startsWith("/")) {
            server.dispatch(player, words[1] + " " + rest);
            return true;
        }
        switch (words[1]) {
            case "click":
                String[] click = rest.split("\\s+");
                ClickType type = click.length > 1 ? ClickType.valueOf(click[1].toUpperCase()) : ClickType.LEFT;
                server.click(player, Integer.parseInt(click[0]), type);
                return true;
            case "chat":
                server.chat(player, rest);
                return true;
            case "book":
                List<String> pages = Arrays.asList(rest.split("\\|", -1));
                server.editBook(player, pages);
                return true;
            case "give":
                String[] give = rest.split("\\s+");
                Material material = Material.matchMaterial(give[0]);
                if (material == null) throw new IllegalArgumentException("unknown material " + give[0]);
                player.getInventory().addItem(new ItemStack(material, give.length > 1 ? Integer.parseInt(give[1]) : 1));
                server.printInventory("[" + player.getName() + "] inventory", player.getInventory());
                return true;
            case "inventory":
                server.printInventory("[" + player.getName() + "] inventory", player.getInventory());
                return true;
            case "look":
                if (player.getOpenInventory() == null) {
                    System.out.println("[" + player.getName() + "] has nothing open");
                } else {
                    server.printInventory("[" + player.getName() + "] sees \"" + player.getOpenInventory().getTitle()
                            + "\"", player.getOpenInventory().getTopInventory());
                }
                return true;
            case "close":
                player.closeInventory();
                return true;
            case "quit":
                server.quit(player);
                return true;
            default:
                return false;
        }
    }
}
