// Stand-in for the Paper server: the in-memory server facade shared by the console and tests.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.boss.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/** The server: worlds, players, entities, commands, events, scheduler, plug-in loading. */
public class StandInServer implements Server, PluginManager, ScoreboardManager {
    private static int serial;
    final File folder;
    final Logger logger;
    /** When true (the default), messages, broadcasts and log lines are also printed to System.out. */
    public boolean echo = true;
    final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    final Map<UUID, StandInPlayer> everyone = new LinkedHashMap<>();
    final Map<UUID, String> known = new LinkedHashMap<>();
    final Map<UUID, StandInEntity> entities = new LinkedHashMap<>();
    final StandInScheduler scheduler = new StandInScheduler(this);
    final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    final Map<PluginCommand, String> usages = new HashMap<>();
    final List<JavaPlugin> plugins = new ArrayList<>();
    final Set<Plugin> disabled = new HashSet<>();
    final List<Registration> handlers = new ArrayList<>();
    final List<StandInBossBar> bossBars = new ArrayList<>();
    final StandInScoreboard mainBoard = new StandInScoreboard();
    final StandInConsoleSender console = new StandInConsoleSender(this);
    int nextEntityId = 1;
    private boolean stopped;

    record Registration(Class<?> type, Method method, Listener listener, Plugin plugin, boolean ignoreCancelled, EventPriority priority) {}

    private StandInServer(File folder) {
        this.folder = folder;
        folder.mkdirs();
        logger = Logger.getLogger("standin.server." + (++serial));
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                String name = r.getLoggerName() != null && !r.getLoggerName().startsWith("standin.server.") ? r.getLoggerName() : "Server";
                String msg = r.getMessage();
                if (r.getParameters() != null && msg != null) msg = java.text.MessageFormat.format(msg, r.getParameters());
                String lvl = r.getLevel().intValue() >= Level.WARNING.intValue() ? r.getLevel().getName() + ": " : "";
                print("[" + name + "] " + lvl + strip(msg));
                if (r.getThrown() != null) {
                    StringWriter sw = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(sw));
                    for (String l : sw.toString().split("\n")) print("[" + name + "]   " + l.stripTrailing());
                }
            }
            public void flush() {}
            public void close() {}
        });
        readKnownPlayers();
    }

    /** Starts a server in the folder: world "world", Bukkit's server set to it. */
    public static StandInServer start(File folder) {
        StandInServer s = new StandInServer(folder);
        Bukkit.setServer(s);
        s.createWorld("world");
        return s;
    }

    // ---- output helpers ----
    static String strip(String s) {
        return s == null ? "null" : s.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }

    void print(String line) {
        if (echo) System.out.println(line);
    }

    // ---- worlds ----
    public StandInWorld createWorld(String name) {
        return worlds.computeIfAbsent(name, n -> new StandInWorld(this, n));
    }

    public World getWorld(String name) { return worlds.get(name); }

    StandInWorld mainWorld() { return worlds.get("world"); }

    // ---- players ----
    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private File knownFile() { return new File(folder, "known-players.txt"); }

    private void readKnownPlayers() {
        try {
            if (knownFile().exists())
                for (String l : Files.readAllLines(knownFile().toPath())) {
                    String[] p = l.trim().split(" ");
                    if (p.length == 2) known.put(UUID.fromString(p[0]), p[1]);
                }
        } catch (IOException | IllegalArgumentException e) {
            logger.warning("Could not read known players: " + e);
        }
    }

    private void writeKnownPlayers() {
        StringBuilder sb = new StringBuilder();
        known.forEach((u, n) -> sb.append(u).append(' ').append(n).append('\n'));
        try {
            Files.writeString(knownFile().toPath(), sb.toString());
        } catch (IOException e) {
            logger.warning("Could not write known players: " + e);
        }
    }

    /** A player joins (PlayerJoinEvent), at the world's spawn with health 20 in survival. */
    public StandInPlayer join(String name) {
        if (player(name) != null) throw new IllegalStateException(name + " is already online");
        UUID id = offlineUuid(name);
        boolean before = known.containsKey(id);
        StandInPlayer p = new StandInPlayer(this, name, id, before);
        // An operator stays one after quitting and joining again, as the server keeps its op list.
        if (everyone.containsKey(id)) p.setOp(everyone.get(id).isOp());
        known.put(id, name);
        writeKnownPlayers();
        online.put(id, p);
        everyone.put(id, p);
        p.setScoreboard(mainBoard);
        // Only PlayerJoinEvent fires here, whereas Paper fires AsyncPlayerPreLoginEvent and
        // PlayerLoginEvent before it.
        callEvent(new PlayerJoinEvent(p));
        // The join text is fixed here, while Paper broadcasts the event's join message, which a
        // listener may change or set to null to hide it.
        broadcastMessage(ChatColor.YELLOW + name + " joined the game");
        return p;
    }

    /** A player quits: the open view closes, then PlayerQuitEvent, then the player is gone. */
    public void quit(String name) {
        StandInPlayer p = player(name);
        if (p == null) return;
        p.closeInventory();
        callEvent(new PlayerQuitEvent(p));
        online.remove(p.getUniqueId());
        p.online = false;
        for (StandInBossBar b : bossBars) b.removePlayer(p);
        // The quit text likewise ignores the event's quit message, which Paper broadcasts instead.
        broadcastMessage(ChatColor.YELLOW + name + " left the game");
    }

    /** The online player of exactly this name (ignoring case), or null. */
    public StandInPlayer player(String name) {
        for (StandInPlayer p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(new ArrayList<>(online.values()));
    }

    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        Player best = null;
        int delta = Integer.MAX_VALUE;
        for (StandInPlayer p : online.values())
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower) && p.getName().length() - lower.length() < delta) {
                best = p;
                delta = p.getName().length() - lower.length();
            }
        return best;
    }

    public Player getPlayer(UUID id) { return online.get(id); }

    public Player getPlayerExact(String name) { return player(name); }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        for (Map.Entry<UUID, String> e : known.entrySet())
            if (e.getValue().equalsIgnoreCase(name)) return getOfflinePlayer(e.getKey());
        return new StandInOfflinePlayer(this, offlineUuid(name), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = online.get(id);
        if (p != null) return p;
        return new StandInOfflinePlayer(this, id, known.get(id));
    }

    // ---- entities ----
    public Entity getEntity(UUID id) {
        StandInEntity e = entities.get(id);
        return e != null ? (Entity) e : online.get(id);
    }

    /** An entity by its numeric id (players included), or null. */
    public Entity entity(int id) {
        for (StandInEntity e : entities.values()) if (e.getEntityId() == id) return (Entity) e;
        for (StandInPlayer p : online.values()) if (p.getEntityId() == id) return p;
        return null;
    }

    // ---- inventories, boss bars, profiles, scoreboards ----
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chest size must be a multiple of 9 up to 54: " + size);
        return new StandInInventory(holder, size, title);
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // The flags are dropped in this stub, whereas Bukkit's boss bar starts with each given
        // flag set.
        StandInBossBar b = new StandInBossBar(title, color, style);
        bossBars.add(b);
        return b;
    }

    public PlayerProfile createPlayerProfile(UUID id, String name) { return new StandInProfile(id, name); }

    public ScoreboardManager getScoreboardManager() { return this; }

    public org.bukkit.scoreboard.Scoreboard getMainScoreboard() { return mainBoard; }
    public org.bukkit.scoreboard.Scoreboard getNewScoreboard() { return new StandInScoreboard(); }

    // ---- messages ----
    public int broadcastMessage(String message) {
        for (StandInPlayer p : online.values()) p.sendMessage(message);
        print("[broadcast] " + strip(message));
        return online.size();
    }

    public Logger getLogger() { return logger; }

    // ---- scheduler ----
    public BukkitScheduler getScheduler() { return scheduler; }

    /** Runs this many ticks at once, without pacing. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** Runs 20 ticks a second, 50 ms each, as a server does. */
    public void waitSeconds(double seconds) {
        int ticks = (int) Math.round(seconds * 20);
        long start = System.nanoTime();
        for (int i = 0; i < ticks; i++) {
            long due = start + (i + 1) * 50_000_000L;
            long sleep = due - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            scheduler.tick();
        }
    }

    // ---- events ----
    public PluginManager getPluginManager() { return this; }

    /**
     * Any Event parameter type is accepted here, and registration goes ahead even while the
     * plug-in is disabled; Bukkit throws IllegalPluginAccessException for a disabled plug-in and
     * for an event class with no static getHandlerList.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>();
        methods.addAll(Arrays.asList(listener.getClass().getMethods()));
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            methods.addAll(Arrays.asList(c.getDeclaredMethods()));
        List<Registration> found = new ArrayList<>();
        for (Method m : methods) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]) || m.isBridge()) continue;
            m.setAccessible(true);
            found.add(new Registration(m.getParameterTypes()[0], m, listener, plugin, h.ignoreCancelled(), h.priority()));
        }
        found.sort(Comparator.comparing(r -> r.method().getName()));
        handlers.addAll(found);
        handlers.sort(Comparator.comparing(Registration::priority)); // stable: registration order stays within a priority
    }

    public void callEvent(Event event) {
        for (Registration r : new ArrayList<>(handlers)) {
            if (!r.type().isInstance(event) || disabled.contains(r.plugin())) continue;
            if (r.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.method().invoke(r.listener(), event);
            } catch (java.lang.reflect.InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + r.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e);
            }
        }
    }

    static boolean cancelled(Event e) { return e instanceof Cancellable c && c.isCancelled(); }

    // ---- plug-ins ----
    /** Loads and enables a plug-in from a jar, or (null) from plugin.yml and classes on the class path. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File jar) {
        try {
            ClassLoader loader;
            URL yml;
            if (jar != null) {
                URLClassLoader ucl = new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader());
                loader = ucl;
                yml = ucl.findResource("plugin.yml");
            } else {
                loader = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : StandInServer.class.getClassLoader();
                yml = loader.getResource("plugin.yml");
            }
            if (yml == null) throw new IllegalArgumentException("No plugin.yml in " + (jar != null ? jar : "the class path"));
            Map<String, Object> desc;
            try (InputStream in = yml.openStream()) {
                desc = new Yaml().load(in);
            }
            String name = String.valueOf(desc.get("name"));
            String main = String.valueOf(desc.get("main"));
            logger.info("Loading " + name + " v" + desc.getOrDefault("version", "?"));
            JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
            File data = new File(new File(folder, "plugins"), name);
            plugin.init(this, name, data);
            Object cmds = desc.get("commands");
            if (cmds instanceof Map<?, ?> cm)
                for (Map.Entry<?, ?> e : cm.entrySet()) {
                    String cname = String.valueOf(e.getKey()).toLowerCase(Locale.ROOT);
                    List<String> aliases = new ArrayList<>();
                    String usage = null;
                    if (e.getValue() instanceof Map<?, ?> props) {
                        Object a = props.get("aliases");
                        if (a instanceof List<?> l) for (Object o : l) aliases.add(String.valueOf(o).toLowerCase(Locale.ROOT));
                        else if (a != null) aliases.add(String.valueOf(a).toLowerCase(Locale.ROOT));
                        if (props.get("usage") != null) usage = String.valueOf(props.get("usage"));
                    }
                    PluginCommand pc = new PluginCommand(cname, aliases, plugin);
                    usages.put(pc, usage != null ? usage : "/" + cname);
                    commands.putIfAbsent(cname, pc);
                    commands.putIfAbsent(name.toLowerCase(Locale.ROOT) + ":" + cname, pc);
                    for (String a : aliases) commands.putIfAbsent(a, pc);
                }
            // onLoad is never called in this stub, whereas Paper calls a plug-in's onLoad before
            // its onEnable.
            plugins.add(plugin);
            logger.info("Enabling " + name);
            try {
                plugin.onEnable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + name + " (Is it up to date?)", t);
                disablePlugin(plugin);
            }
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load plug-in: " + e, e);
        }
    }

    public List<JavaPlugin> plugins() { return plugins; }

    public boolean isEnabled(Plugin p) { return plugins.contains(p) && !disabled.contains(p); }

    /** Disables a plug-in: onDisable, then its tasks and listeners stop. */
    public void disablePlugin(Plugin p) {
        if (disabled.contains(p) || !(p instanceof JavaPlugin jp)) return;
        logger.info("Disabling " + p.getName());
        try {
            jp.onDisable();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + p.getName(), t);
        }
        // The plug-in counts as disabled only after onDisable returns, so onDisable may still
        // register tasks, which are cancelled just after; Bukkit marks the plug-in disabled before
        // calling onDisable, so registering a task there throws.
        disabled.add(p);
        scheduler.cancelTasks(p);
    }

    /** Ends the server as a server does: every plug-in's onDisable first, then the players leave. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        for (JavaPlugin p : plugins) disablePlugin(p);
        for (StandInPlayer p : new ArrayList<>(online.values())) quit(p.getName());
    }

    // ---- commands ----
    public PluginCommand getPluginCommand(String name) {
        return name == null ? null : commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line (no leading slash needed) for the sender; false when unknown. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        if (line.startsWith("/")) line = line.substring(1);
        String[] parts = line.split(" ", -1);
        String label = parts[0];
        PluginCommand cmd = getPluginCommand(label);
        if (cmd == null) {
            sender.sendMessage("Unknown command");
            return false;
        }
        if (disabled.contains(cmd.getPlugin())) {
            sender.sendMessage(ChatColor.RED + "Cannot execute command '" + label + "' in plugin " + cmd.getPlugin().getName() + " - plugin is disabled.");
            return true;
        }
        String[] args = line.isBlank() || parts.length == 1 ? new String[0] : Arrays.stream(parts, 1, parts.length).filter(s -> !s.isEmpty()).toArray(String[]::new);
        // No permission check runs before the executor here, whereas Bukkit's PluginCommand first
        // tests the command's permission and skips the executor when that test fails.
        CommandExecutor ex = cmd.getExecutor();
        boolean ok = false;
        try {
            ok = ex != null && ex.onCommand(sender, cmd, label, args);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + cmd.getPlugin().getName(), t);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            return true;
        }
        if (!ok) {
            String usage = usages.getOrDefault(cmd, "/" + cmd.getName());
            if (!usage.isEmpty()) for (String l : usage.replace("<command>", label).split("\n")) sender.sendMessage(l);
        }
        return true;
    }

    /** What the command's completer offers for the last word of "/command args" (null completer: player names). */
    public List<String> tab(CommandSender sender, String line) {
        if (line.startsWith("/")) line = line.substring(1);
        String[] parts = line.split(" ", -1);
        if (parts.length == 1) {
            List<String> out = new ArrayList<>();
            for (String k : commands.keySet()) if (!k.contains(":") && k.startsWith(parts[0].toLowerCase(Locale.ROOT))) out.add(k);
            return out;
        }
        PluginCommand cmd = getPluginCommand(parts[0]);
        if (cmd == null) return List.of();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        List<String> offered = null;
        try {
            if (cmd.getTabCompleter() != null) offered = cmd.getTabCompleter().onTabComplete(sender, cmd, parts[0], args);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + line, t);
            return List.of();
        }
        if (offered == null) {
            offered = new ArrayList<>();
            String last = args[args.length - 1].toLowerCase(Locale.ROOT);
            for (StandInPlayer p : online.values())
                if (p.getName().toLowerCase(Locale.ROOT).startsWith(last) && (!(sender instanceof Player s) || s.canSee(p))) offered.add(p.getName());
        }
        return offered;
    }

    public List<String> tab(StandInPlayer p, String line) { return tab((CommandSender) p, line); }

    // ---- what players do (the facade used by the console and tests) ----
    /** "/cmd args": PlayerCommandPreprocessEvent, then the command unless cancelled; other text is chat. */
    public void type(StandInPlayer p, String line) {
        p.chat(line);
    }

    void playerCommand(StandInPlayer p, String line) {
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, line);
        callEvent(e);
        if (cancelled(e)) return;
        dispatchCommand(p, e.getMessage().substring(1));
    }

    void playerChat(StandInPlayer p, String text) {
        // The event runs on the caller's thread here, whereas Paper fires AsyncPlayerChatEvent off
        // the main thread; the line below is built from the display name and message alone, not
        // from the event's format or recipient set.
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, text);
        callEvent(e);
        if (cancelled(e)) return;
        String line = "<" + p.getDisplayName() + "> " + e.getMessage();
        for (StandInPlayer o : online.values()) o.sendMessage(line);
    }

    public void give(StandInPlayer p, Material m, int amount) {
        int max = Math.max(1, m.getMaxStackSize());
        while (amount > 0) {
            int n = Math.min(max, amount);
            amount -= n;
            for (ItemStack left : p.getInventory().addItem(new ItemStack(m, n)).values())
                p.getWorld().dropItemNaturally(p.getLocation(), left);
        }
    }

    public void click(StandInPlayer p, int rawSlot, ClickType type) { p.view().click(rawSlot, type); }

    public void drag(StandInPlayer p, int... rawSlots) { p.view().drag(rawSlots); }

    public void close(StandInPlayer p) { p.closeInventory(); }

    /** The player walks there: PlayerMoveEvent; a cancelled move puts them back where they were, even after a teleport. */
    public void move(StandInPlayer p, double x, double y, double z, String worldOrNull) {
        World w = worldOrNull == null ? p.getWorld() : createWorld(worldOrNull);
        Location from = p.getLocation();
        Location to = new Location(w, x, y, z, from.getYaw(), from.getPitch());
        int teleports = p.teleports;
        PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
        callEvent(e);
        if (cancelled(e)) {
            p.location = from;
            return;
        }
        if (p.teleports != teleports || !p.online) return;
        if (e.getTo() != null) p.location = e.getTo().clone();
    }

    /** The attacker hits the victim for this damage (EntityDamageByEntityEvent). */
    public void hit(Entity attacker, Entity victim, double damage) {
        if (victim instanceof LivingEntity le) le.damage(damage, attacker);
    }

    /** The mob picks the player as its target (EntityTargetLivingEntityEvent); true when it now targets them. */
    public boolean target(Entity mob, StandInPlayer p) {
        if (!(mob instanceof Mob) || !(mob instanceof StandInLiving m)) throw new IllegalArgumentException(mob + " is not a mob");
        EntityTargetLivingEntityEvent e = new EntityTargetLivingEntityEvent(mob, p);
        callEvent(e);
        if (!cancelled(e)) m.target = e.getTarget();
        return m.target == p;
    }

    /** The console runs a command line ("/cmd args" or "cmd args"). */
    public void console(String line) { dispatchCommand(console, line); }

    public StandInConsoleSender console() { return console; }

    public String show(StandInPlayer p) { return p.show(); }

    /** Each entity: id, type, name, place and health. */
    public String entities() {
        StringBuilder sb = new StringBuilder();
        List<Entity> all = new ArrayList<>(online.values());
        for (StandInEntity e : entities.values()) all.add((Entity) e);
        for (Entity e : all) {
            sb.append(e.getEntityId()).append(' ').append(e.getType()).append(' ').append(strip(e.getName()))
              .append(" at ").append(StandInEntity.place(e.getLocation()));
            if (e instanceof LivingEntity le) sb.append(" health ").append(StandInEntity.num(le.getHealth()))
                .append('/').append(StandInEntity.num(((StandInLiving) le).maxHealth()));
            if (e instanceof StandInLiving l && !(e instanceof Player) && !l.equipment.items.isEmpty()) {
                sb.append(" equipment");
                l.equipment.items.forEach((part, it) -> sb.append(' ').append(part).append('=').append(it.getType())
                    .append(it.serialize().get("enchants") == null ? "" : it.serialize().get("enchants")));
            }
            if (e instanceof Item i) sb.append(" item ").append(StandInPlayer.describe(i.getItemStack()));
            sb.append('\n');
        }
        return sb.toString();
    }
}
