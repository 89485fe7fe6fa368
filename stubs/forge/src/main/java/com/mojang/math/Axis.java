// Stand-in for com.mojang.math.Axis (SRG names): rotations about the unit axes, in degrees.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = deg -> new Quaternionf().rotationX(deg);
    Axis f_252436_ = deg -> new Quaternionf().rotationY(deg);
    Axis f_252403_ = deg -> new Quaternionf().rotationZ(deg);

    Quaternionf m_252961_(float radians);

    default Quaternionf m_252977_(float degrees) { return m_252961_(degrees * ((float) Math.PI / 180f)); }
}
