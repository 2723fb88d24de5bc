// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute (the game is not available here).
package net.minecraft.world.entity.ai.attributes;

/** A named value with a default and the range every computed value is clamped into. */
public class Attribute {
    private final String name;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    /**
     * Clamps as RangedAttribute does; plain Attribute does not.
     */
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? min : Math.min(Math.max(value, min), max);
    }

    @Override
    public String toString() {
        return name;
    }
}
