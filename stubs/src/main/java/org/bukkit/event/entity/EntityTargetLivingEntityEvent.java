// Stand-in for the Paper server API: a mob picks a living entity as its target; cancelled, it does not.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityTargetLivingEntityEvent extends EntityEvent implements Cancellable {
    private boolean cancel;
    private Entity target;

    public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target) {
        super(entity);
        this.target = target;
    }

    public LivingEntity getTarget() { return (LivingEntity) target; }

    /** Null or a living entity. */
    public void setTarget(Entity target) {
        if (target != null && !(target instanceof LivingEntity)) throw new IllegalArgumentException("target must be a LivingEntity");
        this.target = target;
    }

    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
