// Stand-in for the Paper server API: an entity's value of one attribute (a plain value, no modifiers).
package org.bukkit.attribute;

public interface AttributeInstance {
    void setBaseValue(double value);
}
