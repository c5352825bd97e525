// Stand-in for the Paper server: a zombie, the one mob the stand-in makes; it has no AI and never moves by itself.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Zombie;

public class StandInZombie extends StandInLiving implements Zombie {
    StandInZombie(StandInServer server, Location location) { super(server, UUID.randomUUID(), location); }

    String typeName() { return "ZOMBIE"; }

    double defaultAttribute(String name) {
        return switch (name.replace("GENERIC_", "")) {
            case "MAX_HEALTH" -> 20;
            case "ATTACK_DAMAGE" -> 3;
            case "MOVEMENT_SPEED" -> 0.23;
            case "FOLLOW_RANGE" -> 35;
            case "ARMOR" -> 2;
            case "ATTACK_KNOCKBACK" -> 0;
            case "KNOCKBACK_RESISTANCE" -> 0;
            default -> 0;
        };
    }

    /**
     * Empty; on Paper this makes a baby zombie an adult.
     */
    public void setAdult() {}
}
