// Stand-in for the Paper server API: a block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();
    void setType(Material type);
    void setType(Material type, boolean applyPhysics);
    int getX();
    int getY();
    int getZ();
    World getWorld();
    Location getLocation();
}
