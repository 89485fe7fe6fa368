// Stand-in for Minecraft 1.20.1's EnumProperty (SRG names).
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> clazz) { super(name); values = List.of(clazz.getEnumConstants()); }
    /**
     * Equality is identity here; the game's compares name and values.
     */
    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> clazz) { return new EnumProperty<>(name, clazz); }
    @Override public Collection<T> m_6908_() { return values; }
}
