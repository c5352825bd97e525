// Stand-in for the Paper server API: an entity in a world (a command sender, as in Paper).
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

/**
 * Declares only a subset of Paper's Entity methods, so any other entity call will not compile
 * against this stub.
 */
public interface Entity extends CommandSender {
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    boolean teleport(Entity destination);
    void setRotation(float yaw, float pitch);
    Vector getVelocity();
    void setVelocity(Vector velocity);
    boolean isOnGround();
    float getFallDistance();
    List<Entity> getNearbyEntities(double x, double y, double z);
    boolean isValid();
    boolean isDead();
    void remove();
    void setCustomName(String name);
    void setCustomNameVisible(boolean flag);
    void setSilent(boolean flag);
    void setPersistent(boolean persistent);
    boolean addScoreboardTag(String tag);
}
