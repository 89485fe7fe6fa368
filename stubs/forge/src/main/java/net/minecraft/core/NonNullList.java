// Stand-in for Minecraft 1.20.1's NonNullList (SRG names); fixed-size list with a default element.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    protected NonNullList(List<E> list, E defaultValue) { this.list = list; this.defaultValue = defaultValue; }
    public static <E> NonNullList<E> m_122782_() { return new NonNullList<>(new ArrayList<>(), null); }
    public static <E> NonNullList<E> m_122780_(int size, E def) { return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, def)), def); }
    @Override public E get(int i) { return list.get(i); }
    /**
     * A null element becomes the default here, where Minecraft throws NullPointerException.
     */
    @Override public E set(int i, E e) { return list.set(i, e == null ? defaultValue : e); }
    @Override public int size() { return list.size(); }
    @Override public void add(int i, E e) { list.add(i, e); }
    /**
     * A list with a null default is refilled with nulls here, where Minecraft empties it.
     */
    @Override public void clear() { Collections.fill(list, defaultValue); }
}
