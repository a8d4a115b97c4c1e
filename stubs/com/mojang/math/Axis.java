// Stand-in for Minecraft's Axis.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /**
     * Only positive X and Z; vanilla also has Y and negatives.
     */
    Axis f_252529_ = a -> new Quaternionf().rotationX(a), f_252403_ = a -> new Quaternionf().rotationZ(a);

    Quaternionf m_252961_(float radians);

    default Quaternionf m_252977_(float degrees) { return m_252961_((float) Math.toRadians(degrees)); }
}
