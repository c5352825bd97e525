// Stand-in for the Paper server API: a living entity (attributes kept as plain values, equipment, effects).
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Damageable, ProjectileSource {
    AttributeInstance getAttribute(Attribute attribute);
    EntityEquipment getEquipment();
    boolean hasLineOfSight(Entity other);
    Player getKiller();
    void swingMainHand();
    void setAI(boolean ai);
    void setCanPickupItems(boolean pickup);
    void setRemoveWhenFarAway(boolean remove);
    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
}
