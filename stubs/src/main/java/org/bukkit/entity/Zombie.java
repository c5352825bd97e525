// Stand-in for the Paper server API: a zombie.
package org.bukkit.entity;

public interface Zombie extends Mob {
    void setAdult();
}
