// Stand-in for the Paper server: living entities (health, attributes, equipment, effects, damage, death, target).
package standin;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public abstract class StandInLiving extends StandInEntity {
    double health = 20;
    final Map<Attribute, StandInAttribute> attributes = new HashMap<>();
    final StandInEquipment equipment = new StandInEquipment(this);
    final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    final Map<PotionEffectType, Long> effectEnds = new HashMap<>();
    Player lastPlayerDamager;
    LivingEntity target;

    StandInLiving(StandInServer server, UUID uuid, Location location) { super(server, uuid, location); }

    /** Default base value of an attribute for this kind of entity. */
    abstract double defaultAttribute(String name);

    public AttributeInstance getAttribute(Attribute a) {
        return attributes.computeIfAbsent(a, k -> new StandInAttribute(k, defaultAttribute(k.name())));
    }

    double maxHealth() {
        for (Map.Entry<Attribute, StandInAttribute> e : attributes.entrySet())
            if (e.getKey().name().endsWith("MAX_HEALTH")) return e.getValue().getValue();
        return defaultAttribute("GENERIC_MAX_HEALTH");
    }

    public double getHealth() { return Math.min(health, maxHealth()); }

    public void setHealth(double h) {
        if (h < 0 || h > maxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth() + "(" + h + ")");
        if (dead) return;
        health = h;
        if (health <= 0) die();
    }

    /** Fires EntityDamageByEntityEvent (with a source); unless cancelled, lowers health; at zero the entity dies. */
    public void damage(double amount, Entity source) {
        if (dead || !isValid()) return;
        if (source != null) {
            EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(source, (Entity) this, amount);
            server.callEvent(e);
            if (StandInServer.cancelled(e)) return;
            amount = e.getDamage();
            if (source instanceof Player p && p != this) lastPlayerDamager = p;
        }
        if (dead) return;
        health = Math.max(0, getHealth() - amount);
        if (health <= 0) die();
    }

    public Player getKiller() { return dead || health <= 0 ? lastPlayerDamager : null; }

    /** Death of a non-player: EntityDeathEvent, the drops fall, the entity is removed. */
    void die() {
        dead = true;
        List<ItemStack> drops = new ArrayList<>();
        // Only zombies drop anything here, one rotten flesh, and equipment never drops; on a
        // server drops come from loot tables and equipment drop chances.
        if (this instanceof StandInZombie) drops.add(new ItemStack(org.bukkit.Material.ROTTEN_FLESH));
        EntityDeathEvent e = new EntityDeathEvent((LivingEntity) this, drops);
        server.callEvent(e);
        for (ItemStack d : e.getDrops()) if (d != null) getWorld().dropItemNaturally(location, d);
        remove();
    }

    public EntityEquipment getEquipment() { return equipment; }

    // ---- potion effects ----
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        int d = effect.getDuration();
        effectEnds.put(effect.getType(), d < 0 || d == Integer.MAX_VALUE ? Long.MAX_VALUE : server.scheduler.currentTick + (long) d);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        effectEnds.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() { expireEffects(); return new ArrayList<>(effects.values()); }

    void expireEffects() {
        long now = server.scheduler.currentTick;
        effectEnds.entrySet().removeIf(en -> {
            boolean over = en.getValue() <= now;
            if (over) effects.remove(en.getKey());
            return over;
        });
    }

    // ---- mob-ish state: the target is kept as set ----
    public LivingEntity getTarget() { return target != null && target.isValid() ? target : null; }

    /** Setting a target from code fires no event, as on a server. */
    public void setTarget(LivingEntity t) { target = t; }

    /**
     * setAI, setCanPickupItems, setRemoveWhenFarAway and swingMainHand do nothing here; a server
     * keeps these flags and plays the swing.
     */
    public void setAI(boolean v) {}

    public void setCanPickupItems(boolean v) {}

    public void setRemoveWhenFarAway(boolean v) {}

    /**
     * Sight is only a same-world check here, so walls and distance are ignored; a server traces a
     * ray through blocks.
     */
    public boolean hasLineOfSight(Entity other) { return other != null && other.getWorld() == getWorld(); }

    public void swingMainHand() {}
}
