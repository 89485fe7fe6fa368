// Stand-in for Minecraft 1.20.1's Attributes (SRG names); the attributes 002 sets or reads.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0);
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7);
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0.0);
    public static final Attribute f_22285_ = new Attribute("attribute.name.generic.armor_toughness", 0.0);
    /** Every attribute of the stand-in, so a living entity can hold a value for each. */
    public static final List<Attribute> ALL = List.of(f_22276_, f_22279_, f_22284_, f_22285_);
}
