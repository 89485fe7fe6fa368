/*
 * Mixin accessor for ServerLevel's customSpawners field: one method reads the list, and the
 * @Mutable setter can replace it even though the field is final.
 */
package com.meltanor.mixin;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.CustomSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerLevel.class)
public interface ServerLevelAccessor {
    @Accessor("customSpawners")
    List<CustomSpawner> meltanor$getCustomSpawners();

    @Accessor("customSpawners")
    @Mutable
    void meltanor$setCustomSpawners(List<CustomSpawner> spawners);
}
