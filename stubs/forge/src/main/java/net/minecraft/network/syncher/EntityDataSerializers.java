// Stand-in for Minecraft 1.20.1's EntityDataSerializers (SRG names); the value kinds 002 syncs.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public class EntityDataSerializers {
    /**
     * These serializers cannot read, write or copy values, unlike Minecraft's.
     */
    public static final EntityDataSerializer<Byte> f_135027_ = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.simple();
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = EntityDataSerializer.simple();
    public static final EntityDataSerializer<CompoundTag> f_135042_ = EntityDataSerializer.simple();
}
