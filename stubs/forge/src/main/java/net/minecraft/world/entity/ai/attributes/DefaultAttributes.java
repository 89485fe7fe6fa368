// Stand-in for Minecraft 1.20.1's DefaultAttributes (SRG names); attribute sets by entity type (Forge's EntityAttributeCreationEvent fills SUPPLIERS).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class DefaultAttributes {
    /** The map the host hands to EntityAttributeCreationEvent. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    @Nullable public static AttributeSupplier m_22297_(EntityType<?> type) { return SUPPLIERS.get(type); }
}
