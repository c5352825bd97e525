// Stand-in for the Paper server: an attribute as a plain value (no modifiers are applied).
package standin;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class StandInAttribute implements AttributeInstance {
    final Attribute attribute;
    final double defaultValue;
    double base;

    StandInAttribute(Attribute attribute, double defaultValue) {
        this.attribute = attribute;
        this.defaultValue = defaultValue;
        this.base = defaultValue;
    }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return base; }
    public void setBaseValue(double v) { base = v; }
    public double getValue() { return base; }
    public double getDefaultValue() { return defaultValue; }
}
