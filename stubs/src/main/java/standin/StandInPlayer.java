// Stand-in for the Paper server: a player, acted by a person at the console or by a test; keeps what it is sent.
package standin;

import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.Scoreboard;

public class StandInPlayer extends StandInLiving implements Player {
    final String name;
    String displayName, listName, actionBar;
    long actionBarTick;
    boolean op, allowFlight, flying, sprinting, online = true;
    final boolean playedBefore;
    GameMode gameMode = GameMode.SURVIVAL;
    final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    final StandInView defaultView;
    StandInView view;
    ItemStack cursor;
    Scoreboard scoreboard;
    final Set<UUID> hidden = new LinkedHashSet<>();
    final List<String> messages = new ArrayList<>();
    final List<String> sounds = new ArrayList<>();

    StandInPlayer(StandInServer server, String name, UUID uuid, boolean playedBefore) {
        super(server, uuid, server.mainWorld().getSpawnLocation());
        this.name = name;
        this.displayName = name;
        this.listName = name;
        this.playedBefore = playedBefore;
        this.defaultView = new StandInView(this, new StandInInventory(this, 5, "Crafting"), "Crafting");
        this.view = defaultView;
    }

    String typeName() { return "PLAYER"; }

    double defaultAttribute(String name) {
        return switch (name.replace("GENERIC_", "").replace("PLAYER_", "")) {
            case "MAX_HEALTH" -> 20;
            case "ATTACK_DAMAGE" -> 1;
            case "MOVEMENT_SPEED" -> 0.1;
            case "ATTACK_SPEED" -> 4;
            case "LUCK", "ARMOR", "KNOCKBACK_RESISTANCE" -> 0;
            default -> 0;
        };
    }

    // ---- facade for tests ----
    /** Everything this player was sent, colour codes removed, in order. */
    public List<String> messages() { return messages; }

    public void clearMessages() { messages.clear(); }

    public String lastMessage() { return messages.isEmpty() ? null : messages.get(messages.size() - 1); }

    /** Sounds this player heard, by name, in order. */
    public List<String> sounds() { return sounds; }

    /** The action bar as a client shows it: for 3 seconds (60 ticks) after it was sent. */
    public String actionBar() { return server.scheduler.currentTick - actionBarTick < 60 ? actionBar : null; }

    StandInView view() { return view; }

    /** The title of the player's sidebar objective, or null. */
    public String sidebarTitle() {
        StandInScoreboard.Obj o = scoreboard instanceof StandInScoreboard b ? b.sidebar() : null;
        return o == null ? null : StandInServer.strip(o.getDisplayName());
    }

    /** The sidebar's lines, highest score first, colour codes removed. */
    public List<String> sidebar() {
        List<String> out = new ArrayList<>();
        StandInScoreboard.Obj o = scoreboard instanceof StandInScoreboard b ? b.sidebar() : null;
        if (o != null) for (Map.Entry<String, Integer> e : o.sorted()) out.add(StandInServer.strip(e.getKey()));
        return out;
    }

    /** The boss bars this player sees: title (colours removed) and progress. */
    public List<String> bossBars() {
        List<String> out = new ArrayList<>();
        for (StandInBossBar b : server.bossBars)
            if (b.visible && b.players.contains(this)) out.add(StandInServer.strip(b.title) + " (" + StandInEntity.num(b.progress) + ")");
        return out;
    }

    // ---- sender ----
    public void sendMessage(String message) {
        if (message == null) return;
        for (String line : message.split("\n")) {
            String plain = StandInServer.strip(line);
            messages.add(plain);
            server.print("[" + name + "] " + plain);
        }
    }

    public void sendActionBar(Component message) { sendActionBar(plain(message)); }

    public void sendActionBar(String message) { actionBar = StandInServer.strip(message); actionBarTick = server.scheduler.currentTick; }

    static String plain(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof TextComponent t) sb.append(t.content());
        for (Component child : c.children()) sb.append(plain(child));
        return sb.toString();
    }

    public String getName() { return name; }

    public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    public boolean isOnline() { return online; }

    public boolean hasPlayedBefore() { return playedBefore; }

    public Player getPlayer() { return online ? this : null; }

    public boolean isValid() { return online && !dead && !removed; }

    public void remove() {}

    // ---- names ----
    public String getDisplayName() { return displayName; }

    public void setDisplayName(String n) { displayName = n == null ? name : n; }

    public String getPlayerListName() { return listName; }

    public void setPlayerListName(String n) { listName = n == null ? name : n; }

    // ---- game mode and flight ----
    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
        boolean flies = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        allowFlight = flies;
        flying = mode == GameMode.SPECTATOR || (flies && flying);
    }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean v) {
        allowFlight = v;
        if (!v) flying = false;
    }

    public void setFlying(boolean v) {
        if (v && !allowFlight) throw new IllegalArgumentException("Player is not allowed to fly (check #getAllowFlight())");
        flying = v;
    }

    public boolean isSprinting() { return sprinting; }

    /**
     * On-ground state here is just the opposite of flying; a server takes it from movement, so a
     * falling or jumping player here still counts as on the ground.
     */
    public boolean isOnGround() { return !flying; }

    // ---- chat and commands ----
    /** Says the text; text starting with "/" is typed as a command (PlayerCommandPreprocessEvent first). */
    public void chat(String text) {
        if (text.startsWith("/")) server.playerCommand(this, text);
        else server.playerChat(this, text);
    }

    // ---- sounds ----
    public void playSound(Location at, Sound sound, float volume, float pitch) { sounds.add(sound.name()); }

    // ---- visibility ----
    public void hidePlayer(Plugin plugin, Player other) { if (other != this) hidden.add(other.getUniqueId()); }

    /**
     * The plugin argument is ignored, so any showPlayer undoes every hide of that player; a server
     * keeps hides per plugin and shows the player only when no plugin still hides it.
     */
    public void showPlayer(Plugin plugin, Player other) { hidden.remove(other.getUniqueId()); }

    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }

    // ---- scoreboard ----
    public void setScoreboard(Scoreboard board) {
        if (board == null) throw new IllegalArgumentException("Scoreboard cannot be null");
        scoreboard = board;
    }

    // ---- inventory ----
    public PlayerInventory getInventory() { return inventory; }

    public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor.clone(); }

    public InventoryView getOpenInventory() { return view; }

    /** Opens the inventory, closing the open view first (InventoryCloseEvent). */
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        String title = inv instanceof StandInInventory si ? si.title : "Chest";
        view = new StandInView(this, inv, title);
        return view;
    }

    /** Closes the open view (InventoryCloseEvent); the cursor goes back into the inventory. */
    public void closeInventory() {
        StandInView old = view;
        if (old == defaultView) return;
        server.callEvent(new org.bukkit.event.inventory.InventoryCloseEvent(old));
        if (view == old) view = defaultView;
        if (cursor != null) {
            ItemStack c = cursor;
            cursor = null;
            for (ItemStack left : inventory.addItem(c).values()) getWorld().dropItemNaturally(location, left);
        }
    }

    /** As on a server, a teleport closes the open view first. */
    public boolean teleport(Location to) {
        if (to == null || to.getWorld() == null || dead) return false;
        closeInventory();
        return super.teleport(to);
    }

    public boolean teleport(org.bukkit.entity.Entity other) { return teleport(other.getLocation()); }

    // ---- death ----
    /** A player's death: PlayerDeathEvent (killer: the last player who hit them), drops fall, respawn at the spawn. */
    void die() {
        // Unlike on a server, the player respawns at once at the main world's spawn, with no
        // respawn screen and no PlayerRespawnEvent.
        dead = true;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : inventory.getContents()) if (!StandInInventory.empty(s)) drops.add(s.clone());
        PlayerDeathEvent e = new PlayerDeathEvent(this, drops);
        server.callEvent(e);
        Player killer = lastPlayerDamager;
        // This fixed text is broadcast whatever death message the event holds; on a server the
        // event's message, as listeners left it, is what gets broadcast.
        server.broadcastMessage(killer != null ? name + " was slain by " + killer.getName() : name + " died");
        inventory.clear();
        for (ItemStack d : e.getDrops()) if (d != null) getWorld().dropItemNaturally(location, d);
        closeInventory();
        effects.clear();
        effectEnds.clear();
        location = server.mainWorld().getSpawnLocation();
        teleports++;
        velocity = new org.bukkit.util.Vector(0, 0, 0);
        health = maxHealth();
        lastPlayerDamager = null;
        dead = false;
    }

    public Player getKiller() { return lastPlayerDamager; }

    // ---- show ----
    static String describe(ItemStack s) {
        if (StandInInventory.empty(s)) return "nothing";
        StringBuilder sb = new StringBuilder(s.getType().name()).append(" x").append(s.getAmount());
        ItemMeta m = s.getItemMeta();
        if (m != null) {
            if (m.hasDisplayName()) sb.append(" \"").append(StandInServer.strip(m.getDisplayName())).append('"');
            if (m.hasLore() && m.getLore() != null) {
                List<String> lore = new ArrayList<>();
                for (String l : m.getLore()) lore.add(StandInServer.strip(l));
                sb.append(" lore[").append(String.join(" | ", lore)).append(']');
            }
        }
        return sb.toString();
    }

    String show() {
        StringBuilder sb = new StringBuilder();
        Location l = location;
        sb.append(name).append(online ? "" : " (offline)").append(" at ").append(place(l))
          .append(" yaw ").append(num(l.getYaw())).append(" pitch ").append(num(l.getPitch())).append('\n');
        sb.append("  health ").append(num(getHealth())).append('/').append(num(maxHealth()))
          .append(", ").append(gameMode).append(", flight ").append(allowFlight ? "allowed" : "not allowed")
          .append(flying ? " (flying)" : "").append(op ? ", op" : "")
          .append(", velocity ").append(num(velocity.getX())).append(' ').append(num(velocity.getY())).append(' ').append(num(velocity.getZ())).append('\n');
        if (!displayName.equals(name) || !listName.equals(name))
            sb.append("  display name ").append(StandInServer.strip(displayName)).append(", list name ").append(StandInServer.strip(listName)).append('\n');
        List<String> fx = new ArrayList<>();
        for (PotionEffect p : getActivePotionEffects()) fx.add(effectName(p) + " " + (p.getAmplifier() + 1));
        sb.append("  effects: ").append(fx.isEmpty() ? "none" : String.join(", ", fx)).append('\n');
        sb.append("  inventory:");
        boolean any = false;
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (!StandInInventory.empty(s)) {
                sb.append("\n    ").append(i).append(": ").append(describe(s));
                any = true;
            }
        }
        sb.append(any ? "" : " empty").append('\n');
        if (view != defaultView) {
            sb.append("  open view \"").append(StandInServer.strip(view.getTitle())).append("\" (").append(view.getTopInventory().getSize()).append(" slots):");
            for (int i = 0; i < view.getTopInventory().getSize(); i++) {
                ItemStack s = view.getTopInventory().getItem(i);
                if (!StandInInventory.empty(s)) sb.append("\n    ").append(i).append(": ").append(describe(s));
            }
            sb.append('\n');
        } else sb.append("  open view: none\n");
        sb.append("  cursor: ").append(describe(cursor)).append('\n');
        String title = sidebarTitle();
        if (title != null) {
            sb.append("  sidebar \"").append(title).append("\":");
            StandInScoreboard.Obj o = ((StandInScoreboard) scoreboard).sidebar();
            for (Map.Entry<String, Integer> e : o.sorted()) sb.append("\n    ").append(e.getValue()).append(' ').append(StandInServer.strip(e.getKey()));
            sb.append('\n');
        } else sb.append("  sidebar: none\n");
        sb.append("  action bar: ").append(actionBar() == null ? "none" : actionBar()).append('\n');
        List<String> bars = bossBars();
        sb.append("  boss bars: ").append(bars.isEmpty() ? "none" : String.join(", ", bars)).append('\n');
        sb.append("  sounds heard: ").append(sounds.isEmpty() ? "none" : String.join(", ", sounds)).append('\n');
        List<String> hid = new ArrayList<>();
        for (UUID u : hidden) {
            String n = server.known.get(u);
            hid.add(n != null ? n : u.toString());
        }
        sb.append("  hidden from ").append(name).append(": ").append(hid.isEmpty() ? "nobody" : String.join(", ", hid));
        return sb.toString();
    }

    static String effectName(PotionEffect p) { return p.getType().getName(); }
}
