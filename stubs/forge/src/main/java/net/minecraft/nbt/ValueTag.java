// Stand-in for Minecraft 1.20.1's byte/int/long/double/string/int-array tags (one class for the kinds 002 only reaches through CompoundTag).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

record ValueTag(byte type, Object value) implements Tag {
    @Override public byte m_7060_() { return type; }
    @Override public Tag m_6426_() { return value instanceof int[] a ? new ValueTag(type, a.clone()) : this; }
    @Override public void m_6434_(DataOutput out) throws IOException {
        switch (type) {
            case 1 -> out.writeByte((Byte) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 6 -> out.writeDouble((Double) value);
            case 8 -> out.writeUTF((String) value);
            default -> { int[] a = (int[]) value; out.writeInt(a.length); for (int v : a) out.writeInt(v); }
        }
    }
    /**
     * Prints bare values; Minecraft prints SNBT, such as 5b, 1.0d, quoted strings and [I;1,2].
     */
    @Override public String toString() { return value instanceof int[] a ? java.util.Arrays.toString(a) : String.valueOf(value); }
}
