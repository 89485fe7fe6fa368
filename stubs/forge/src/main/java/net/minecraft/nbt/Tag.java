// Stand-in for Minecraft 1.20.1's Tag (SRG names); an NBT value with its type id and binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte m_7060_();
    Tag m_6426_();
    void m_6434_(DataOutput out) throws IOException;

    /** Reads the payload of a tag of the given type (the stand-in's counterpart of the type readers). */
    static Tag read(byte type, DataInput in) throws IOException {
        switch (type) {
            case 5: return FloatTag.m_128566_(in.readFloat());
            case 9: return ListTag.read(in);
            case 10: return CompoundTag.read(in);
            case 1: return new ValueTag(type, in.readByte());
            case 3: return new ValueTag(type, in.readInt());
            case 4: return new ValueTag(type, in.readLong());
            case 6: return new ValueTag(type, in.readDouble());
            case 8: return new ValueTag(type, in.readUTF());
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new ValueTag(type, a); }
            default: throw new IOException("Unknown NBT type " + type);
        }
    }
}
