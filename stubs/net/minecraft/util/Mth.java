// Stand-in for Minecraft's Mth.
package net.minecraft.util;

public final class Mth {
    /**
     * Exact Math.sin here; Minecraft uses a lookup table.
     */
    public static float m_14031_(float v) { return (float) Math.sin(v); }

    public static float m_14089_(float v) { return (float) Math.cos(v); }

    public static float m_14036_(float v, float min, float max) { return Math.min(Math.max(v, min), max); }

    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
}
