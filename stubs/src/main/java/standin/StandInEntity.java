// Stand-in for the Paper server: what every entity keeps (place, velocity, name, tags); nothing moves by itself.
package standin;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public abstract class StandInEntity {
    final StandInServer server;
    final UUID uuid;
    final int entityId;
    Location location;
    Vector velocity = new Vector(0, 0, 0);
    boolean dead, removed;
    String customName;
    final Set<String> tags = new LinkedHashSet<>();
    int teleports;

    StandInEntity(StandInServer server, UUID uuid, Location location) {
        this.server = server;
        this.uuid = uuid;
        this.entityId = server.nextEntityId++;
        this.location = location.clone();
    }

    abstract String typeName();

    public org.bukkit.entity.EntityType getType() { return org.bukkit.entity.EntityType.valueOf(typeName()); }

    public UUID getUniqueId() { return uuid; }

    public int getEntityId() { return entityId; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        if (to == null || to.getWorld() == null || dead || removed) return false;
        location = to.clone();
        teleports++;
        return true;
    }

    public boolean teleport(Entity other) { return teleport(other.getLocation()); }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    public Vector getVelocity() { return velocity.clone(); }

    public void setVelocity(Vector v) { velocity = v.clone(); }

    /**
     * Always true in this stub; on a Paper server this reports whether the entity rests on a
     * block.
     */
    public boolean isOnGround() { return true; }

    /**
     * Always 0 here; a Paper entity builds up fall distance while it falls.
     */
    public float getFallDistance() { return 0f; }

    public boolean isDead() { return dead; }

    public boolean isValid() { return !dead && !removed; }

    public void remove() {
        removed = true;
        server.entities.remove(uuid);
    }

    public String getName() { return customName != null ? customName : typeName(); }

    public void setCustomName(String name) { customName = name; }

    /**
     * These three setters ignore their argument here; a Paper entity stores the flag and acts on
     * it.
     */
    public void setCustomNameVisible(boolean v) {}

    public void setSilent(boolean v) {}

    public void setPersistent(boolean v) {}

    public boolean addScoreboardTag(String tag) { return tags.add(tag); }

    /** Entities (players included) in the same world within the box around this one, not this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        List<StandInEntity> all = new ArrayList<>(server.online.values());
        all.addAll(server.entities.values());
        for (StandInEntity e : all) {
            if (e == this || !e.isValid() || e.getWorld() != getWorld()) continue;
            Location l = e.location;
            // Compares centre points only; Paper tests bounding boxes grown by x, y and z.
            if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z)
                out.add((Entity) e);
        }
        return out;
    }

    // Entities are command senders in the API; only players read what they are sent.
    public void sendMessage(String message) {}

    public boolean isOp() { return false; }

    public boolean equals(Object o) { return o instanceof StandInEntity e && e.uuid.equals(uuid); }

    public int hashCode() { return uuid.hashCode(); }

    public String toString() { return typeName() + "{" + getName() + ", id " + entityId + "}"; }

    static String num(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
        String s = String.format(Locale.ROOT, "%.3f", d);
        return s.replaceAll("0+$", "");
    }

    static String place(Location l) {
        return (l.getWorld() == null ? "?" : l.getWorld().getName()) + " " + num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ());
    }
}
