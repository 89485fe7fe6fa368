// Stand-in for Minecraft 1.20.1's NbtIo (SRG names); binary form of a CompoundTag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NbtIo {
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException { tag.m_6434_(out); }
    public static CompoundTag m_128928_(DataInput in) throws IOException { return CompoundTag.read(in); }
}
