// Stand-in for the Paper server API: a block of a world.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();
    void setType(Material type, boolean applyPhysics);
    int getX();
    int getY();
    int getZ();
}
