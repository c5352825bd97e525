// Stand-in for the Paper server: a block, a view onto its world's block map.
package standin;

import org.bukkit.Material;
import org.bukkit.block.Block;

public class StandInBlock implements Block {
    final StandInWorld world;
    final int x, y, z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return world.type(x, y, z); }
    /**
     * applyPhysics is ignored here; on a Paper server, true lets neighbouring blocks react to the
     * change.
     */
    public void setType(Material type, boolean applyPhysics) { world.setType(x, y, z, type); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public boolean equals(Object o) { return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }
    public int hashCode() { return (x * 31 + y) * 31 + z; }
    public String toString() { return "Block{" + world.name + " " + x + " " + y + " " + z + " " + getType() + "}"; }
}
