// Stand-in for a Minecraft server (the host that loads Bukkit plugins), written for this project;
// not a real server's code. In memory: it loads the plugin from plugin.yml, delivers commands,
// clicks, chat and book edits as events, and runs the scheduler tick by tick.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import net.milkbowl.vault.economy.Economy;

/**
 * Acts as server, plugin manager, scheduler and services manager in one in-memory object. start
 * loads the plugin that plugin.yml names; join, click, chat, editBook and dispatch turn test
 * actions into events that go through callEvent; tick advances the scheduler.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler, ServicesManager {

    private record Registration(Listener listener, Method method) { }

    private final class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long nextTick;
        boolean cancelled;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.nextTick = currentTick + Math.max(1, delay);
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final File dataFolder;
    private final PrintStream out;
    private final StandInEconomy economy;
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<ItemStack> drops = new ArrayList<>();
    private final StandInSender console = new StandInSender(this, "CONSOLE");
    private final World world = new World() {
        @Override
        public String getName() {
            return "world";
        }

        @Override
        public Item dropItemNaturally(Location location, ItemStack item) {
            drops.add(item.clone());
            print("  dropped " + describe(item));
            return item::clone;
        }
    };
    private JavaPlugin plugin;
    private long currentTick;

    /**
     * @param out where players' messages, opened menus and the log are printed; null prints nothing
     * @param withEconomy whether the stand-in economy is registered as Vault's Economy
     */
    public StandInServer(File dataFolder, PrintStream out, boolean withEconomy) {
        this.dataFolder = dataFolder;
        this.out = out;
        this.economy = withEconomy ? new StandInEconomy(this) : null;
        console.op = true;
    }

    /** Reads plugin.yml from the classpath, creates the main class, registers its commands, enables it. */
    public JavaPlugin start() throws ReflectiveOperationException {
        if (economy != null) {
            register(Economy.class, economy, null, ServicePriority.Normal);
        }
        InputStream description = getClass().getClassLoader().getResourceAsStream("plugin.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(
                new InputStreamReader(description, StandardCharsets.UTF_8));
        String name = yml.getString("name");
        plugin = (JavaPlugin) Class.forName(yml.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, dataFolder);
        if (out != null) {
            plugin.getLogger().setUseParentHandlers(false);
            plugin.getLogger().addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                            + (record.getThrown() != null ? " " + record.getThrown() : ""));
                }

                @Override public void flush() { }
                @Override public void close() { }
            });
        }
        // Only command names are read, and aliases are ignored, unlike a server, which also
        // registers each alias.
        if (yml.get("commands") instanceof Map<?, ?> declared) {
            Constructor<PluginCommand> constructor =
                    PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            constructor.setAccessible(true);
            for (Object command : declared.keySet()) {
                commands.put(command.toString().toLowerCase(), constructor.newInstance(command.toString(), plugin));
            }
        }
        if (yml.get("permissions") instanceof Map<?, ?> permissions) {
            for (Map.Entry<?, ?> e : permissions.entrySet()) {
                // Only default true counts as given to everyone; a server also honours op and not
                // op defaults and child permissions, which are not read here.
                if (e.getValue() instanceof Map<?, ?> p && "true".equals(String.valueOf(p.get("default")))) {
                    defaultPermissions.add(e.getKey().toString());
                }
            }
        }
        plugin.getLogger().info("Enabling " + name + " v" + yml.getString("version"));
        plugin.onEnable();
        return plugin;
    }

    /**
     * Only onDisable is called; a server disabling a plugin also cancels its tasks and unregisters
     * its listeners and services, which all stay in place here.
     */
    public void stop() {
        plugin.getLogger().info("Disabling " + plugin.getName());
        plugin.onDisable();
    }

    // ---- What players and the console do ---------------------------------

    /** A player comes online with these permissions; "-name" takes away one that is given by default. */
    public StandInPlayer join(String name, String... permissions) {
        StandInPlayer player = players.computeIfAbsent(StandInPlayer.uuidOf(name), id -> new StandInPlayer(this, name));
        player.online = true;
        player.permissions.clear();
        player.permissions.addAll(Arrays.asList(permissions));
        print("[" + name + "] joined the game");
        return player;
    }

    public void quit(StandInPlayer player) {
        player.closeInventory();
        callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        player.online = false;
        print("[" + player.getName() + "] left the game");
    }

    /** A command line as typed, with or without the slash. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A click on a raw slot of the open menu; one no listener cancels picks the item up. */
    public void click(StandInPlayer player, int rawSlot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        if (view == null) throw new IllegalStateException(player.getName() + " has no inventory open");
        Inventory top = view.getTopInventory();
        if (rawSlot < 0 || rawSlot >= top.getSize() + view.getBottomInventory().getSize()) {
            throw new IllegalArgumentException("no slot " + rawSlot);
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        callEvent(event);
        ItemStack item = event.getCurrentItem();
        // An uncancelled click on the top inventory moves the item straight into the player's
        // inventory, where a server would put it on the cursor; the click type plays no part.
        if (!event.isCancelled() && rawSlot < top.getSize() && item != null) {
            top.setItem(rawSlot, null);
            player.getInventory().addItem(item).values().forEach(left -> top.setItem(rawSlot, left));
            print("[" + player.getName() + "] takes " + describe(item));
        }
    }

    public void chat(StandInPlayer player, String message) {
        Set<Player> recipients = new LinkedHashSet<>(getOnlinePlayers());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, recipients);
        callEvent(event);
        if (!event.isCancelled()) {
            for (Player recipient : event.getRecipients()) {
                // The line is always built as <name> text and the event's format is never applied,
                // unlike a server, which formats the message with getFormat.
                recipient.sendMessage("<" + player.getName() + "> " + event.getMessage());
            }
        }
    }

    /** Saves the writable book in the player's hand with these pages. */
    public void editBook(StandInPlayer player, List<String> pages) {
        int slot = player.getInventory().getHeldItemSlot();
        ItemStack held = player.getInventory().getItem(slot);
        if (held == null || held.getType() != Material.WRITABLE_BOOK) {
            throw new IllegalStateException(player.getName() + " holds no writable book");
        }
        BookMeta edited = (BookMeta) held.getItemMeta();
        edited.setPages(pages);
        PlayerEditBookEvent event = new PlayerEditBookEvent(player, slot, (BookMeta) held.getItemMeta(), edited, false);
        callEvent(event);
        if (!event.isCancelled()) {
            held.setItemMeta(event.getNewBookMeta());
            player.getInventory().setItem(slot, held);
        }
    }

    /** Runs what the scheduler has due, one tick at a time. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.nextTick > currentTick) continue;
                if (task.period > 0) {
                    task.nextTick += task.period;
                } else {
                    task.cancelled = true;
                }
                task.runnable.run();
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    // ---- Server ---------------------------------------------------------

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(p -> p.online).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer player = players.get(id);
        return player != null && player.online ? player : null;
    }

    /** A player this server has never seen has no name. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer known = players.get(id);
        if (known != null) return known;
        return new OfflinePlayer() {
            @Override public String getName() { return null; }
            @Override public UUID getUniqueId() { return id; }
        };
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public ServicesManager getServicesManager() { return this; }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    // ---- PluginManager --------------------------------------------------

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds public methods only, so a private handler is never registered, while
        // Bukkit also scans declared methods; the plugin argument is ignored.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Registration(listener, method));
            }
        }
    }

    /** Every handler whose parameter takes the event; a handler's exception is logged, as a server does. */
    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order and EventPriority is ignored, whereas Bukkit runs
        // LOWEST first and MONITOR last.
        for (Registration handler : handlers) {
            Method method = handler.method();
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            if (method.getAnnotation(EventHandler.class).ignoreCancelled()
                    && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                method.invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), cause);
            }
        }
    }

    // ---- BukkitScheduler ------------------------------------------------

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        Task scheduled = new Task(task, 1, 0);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, delay, Math.max(1, period));
        tasks.add(scheduled);
        return scheduled;
    }

    // ---- ServicesManager ------------------------------------------------

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // A service keeps one provider, and a second register replaces the first whatever its
        // priority, whereas Bukkit keeps them all and returns the highest-priority one.
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    // ---- For the console and tests --------------------------------------

    public StandInSender console() { return console; }
    public StandInEconomy economy() { return economy; }
    public JavaPlugin plugin() { return plugin; }
    public World world() { return world; }
    public List<ItemStack> drops() { return drops; }

    /** An online player by name, or null. */
    public StandInPlayer player(String name) {
        return (StandInPlayer) getPlayer(StandInPlayer.uuidOf(name));
    }

    boolean isDefaultPermission(String name) {
        return defaultPermissions.contains(name);
    }

    void print(String line) {
        if (out != null) out.println(ChatColor.stripColor(line));
    }

    /** A header line, then one line per slot that holds an item other than a menu's blank filler. */
    void printInventory(String header, Inventory inventory) {
        print(header);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (item == null || meta != null && meta.hasDisplayName() && meta.getDisplayName().isBlank()) continue;
            print("  " + slot + ": " + describe(item));
        }
    }

    static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) text.append(" \"").append(meta.getDisplayName()).append('"');
        if (meta != null && meta.hasLore()) text.append(' ').append(String.join(" | ", meta.getLore()));
        return text.toString();
    }
}
