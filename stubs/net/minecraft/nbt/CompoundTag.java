// Stand-in for Minecraft's CompoundTag.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    /** put/get String, Int, Boolean, CompoundTag (getters: empty value when absent); contains; copy */
    public void m_128359_(String key, String value) { tags.put(key, value); }

    public String m_128461_(String key) { return tags.get(key) instanceof String s ? s : ""; }

    public void m_128405_(String key, int value) { tags.put(key, value); }

    /**
     * Each getter reads only its own setter's values here; Minecraft stores booleans as bytes and
     * lets numeric getters read any stored number.
     */
    public int m_128451_(String key) { return tags.get(key) instanceof Integer i ? i : 0; }

    public void m_128379_(String key, boolean value) { tags.put(key, value); }

    public boolean m_128471_(String key) { return Boolean.TRUE.equals(tags.get(key)); }

    public void m_128365_(String key, CompoundTag value) { tags.put(key, value); }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v instanceof CompoundTag c ? c.m_6426_() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }
}
