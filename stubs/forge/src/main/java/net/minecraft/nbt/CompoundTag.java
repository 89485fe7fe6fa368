// Stand-in for Minecraft 1.20.1's CompoundTag (SRG names); named tags with real storage and binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public void m_128344_(String key, byte v) { tags.put(key, new ValueTag((byte) 1, v)); }
    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }
    public void m_128405_(String key, int v) { tags.put(key, new ValueTag((byte) 3, v)); }
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.m_128566_(v)); }
    public void m_128347_(String key, double v) { tags.put(key, new ValueTag((byte) 6, v)); }
    public void m_128359_(String key, String v) { tags.put(key, new ValueTag((byte) 8, v)); }
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new ValueTag((byte) 11, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains with a type id; 99 means any number. */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.m_7060_() == type || type == 99 && number(t) != null;
    }
    public boolean m_128403_(String key) { return tags.get(key) instanceof ValueTag v && v.value() instanceof int[] a && a.length == 4; }
    public UUID m_128342_(String key) {
        // A key holding a tag that is not an int array throws ClassCastException here, where
        // Minecraft throws IllegalArgumentException.
        int[] a = (int[]) ((ValueTag) tags.get(key)).value();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    private static Number number(Tag t) {
        return t instanceof FloatTag f ? Float.valueOf(f.m_7057_()) : t instanceof ValueTag v && v.value() instanceof Number n ? n : null;
    }
    /**
     * Float and double values truncate toward zero here, so -1.5 gives int -1, where Minecraft
     * floors them to -2.
     */
    private Number num(String key) { Tag t = tags.get(key); Number n = t == null ? null : number(t); return n == null ? 0 : n; }
    public byte m_128445_(String key) { return num(key).byteValue(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    public int m_128451_(String key) { return num(key).intValue(); }
    public float m_128457_(String key) { return num(key).floatValue(); }
    public String m_128461_(String key) { return tags.get(key) instanceof ValueTag v && v.value() instanceof String s ? s : ""; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }
    public void m_128473_(String key) { tags.remove(key); }
    public boolean m_128456_() { return tags.isEmpty(); }

    @Override public byte m_7060_() { return 10; }
    @Override public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }
    @Override public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().m_6434_(out);
        }
        out.writeByte(0);
    }
    static CompoundTag read(DataInput in) throws IOException {
        CompoundTag c = new CompoundTag();
        // Reading keeps no depth or size limit here, unlike Minecraft's NbtAccounter checks.
        for (byte type; (type = in.readByte()) != 0; ) {
            String key = in.readUTF();
            c.tags.put(key, Tag.read(type, in));
        }
        return c;
    }
    /**
     * Equality compares the map text, so insertion order counts: the same entries put in another
     * order are unequal here, though equal in Minecraft.
     */
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return tags.toString(); }
}
