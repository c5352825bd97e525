// Stand-in for the Paper server: a world; blocks live in a map (AIR by default), entities are kept by the server.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Consumer;

import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

/**
 * Stores block types keyed by coordinates, removing AIR, and finds players and entities by
 * scanning the server's maps.
 */
public class StandInWorld implements World {
    final StandInServer server;
    final String name;
    final UUID uid;
    final Map<List<Integer>, Material> blocks = new HashMap<>();
    double spawnX = 0.5, spawnY = 64, spawnZ = 0.5;

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        // The UID comes from the name alone, whereas a server keeps a stored random one.
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }

    public UUID getUID() { return uid; }

    public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }

    Material type(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    void setType(int x, int y, int z, Material m) {
        if (m == null || m == Material.AIR) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), m);
    }

    public Location getSpawnLocation() { return new Location(this, spawnX, spawnY, spawnZ); }

    /** Makes a zombie for Zombie, Mob, Monster, LivingEntity or Entity; the function runs before it is added. */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        Location at = location.clone();
        StandInEntity e;
        if (clazz.isAssignableFrom(StandInZombie.class)) e = new StandInZombie(server, at);
        else throw new IllegalArgumentException("The stand-in cannot spawn " + clazz.getSimpleName());
        T t = clazz.cast(e);
        if (function != null) function.accept(t);
        server.entities.put(e.uuid, e);
        return t;
    }

    public <T extends Entity> T spawn(Location location, Class<T> clazz) { return spawn(location, clazz, null); }

    /**
     * Drops at exactly the given spot, with no random offset as on a server.
     */
    public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item); }

    public Item dropItem(Location location, ItemStack item) {
        if (StandInInventory.empty(item)) throw new IllegalArgumentException("Cannot drop air");
        Location at = location.clone();
        if (at.getWorld() == null) at = new Location(this, at.getX(), at.getY(), at.getZ());
        StandInItem i = new StandInItem(server, at, item);
        server.entities.put(i.uuid, i);
        server.print("[" + name + "] dropped " + StandInPlayer.describe(item) + " at " + StandInEntity.place(at));
        return i;
    }

    /** Every player in this world hears it. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        for (Player p : getPlayers()) ((StandInPlayer) p).sounds.add(sound.name());
    }

    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (StandInPlayer p : server.online.values()) if (p.getWorld() == this) out.add(p);
        return out;
    }

    public List<Entity> getEntities() {
        List<Entity> out = new ArrayList<>(getPlayers());
        for (StandInEntity e : server.entities.values()) if (e.getWorld() == this) out.add((Entity) e);
        return out;
    }

    public String toString() { return "World{" + name + "}"; }
}
