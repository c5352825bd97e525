// Stand-in for the Paper server: an attribute as a plain value (no modifiers are applied).
package standin;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class StandInAttribute implements AttributeInstance {
    double base;

    StandInAttribute(Attribute attribute, double defaultValue) {
        this.base = defaultValue;
    }

    public void setBaseValue(double v) { base = v; }
    public double getValue() { return base; }
}
