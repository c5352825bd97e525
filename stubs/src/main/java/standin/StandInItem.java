// Stand-in for the Paper server: an item lying in a world where it was dropped; nothing picks it up.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInItem extends StandInEntity implements Item {
    ItemStack stack;

    StandInItem(StandInServer server, Location location, ItemStack stack) {
        super(server, UUID.randomUUID(), location);
        this.stack = stack.clone();
    }

    String typeName() { return "ITEM"; }

    public String getName() { return customName != null ? customName : "item"; }

    public ItemStack getItemStack() { return stack.clone(); }
}
