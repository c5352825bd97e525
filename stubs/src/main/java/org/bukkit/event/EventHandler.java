// Stand-in for the Paper server API: marks a listener method; the event is its one parameter's type.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /** When true, the handler is skipped for an event that is already cancelled. */
    boolean ignoreCancelled() default false;
    /** Handlers run from LOWEST to MONITOR; within one priority, in registration order. */
    EventPriority priority() default EventPriority.NORMAL;
}
