// Stand-in for Minecraft's PoseStack.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>(java.util.List.of(new Pose(new Matrix4f(), new Matrix3f())));

    /** translate, scale, mulPose, mulPoseMatrix, pushPose, popPose, last */
    public void m_252880_(float x, float y, float z) { m_85850_().f_85852_.translate(x, y, z); }

    public void m_85841_(float x, float y, float z) {
        m_85850_().f_85852_.scale(x, y, z);
        if (x != y || y != z) {
            // Vanilla also scales these by the inverse cube root of their product; here the normal
            // matrix is left unnormalised.
            m_85850_().f_85853_.scale(1.0f / x, 1.0f / y, 1.0f / z);
        } else if (x < 0.0f) {
            m_85850_().f_85853_.scale(-1.0f);
        }
    }

    public void m_252781_(Quaternionf rotation) {
        m_85850_().f_85852_.rotate(rotation);
        m_85850_().f_85853_.rotate(rotation);
    }

    public void m_252931_(Matrix4f matrix) { m_85850_().f_85852_.mul(matrix); }

    public void m_85836_() { poses.addLast(new Pose(new Matrix4f(m_85850_().f_85852_), new Matrix3f(m_85850_().f_85853_))); }

    public void m_85849_() { poses.removeLast(); }

    public Pose m_85850_() { return poses.getLast(); }

    public static final class Pose {
        final Matrix4f f_85852_;
        final Matrix3f f_85853_;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.f_85852_ = pose;
            this.f_85853_ = normal;
        }

        public Matrix4f m_252922_() { return f_85852_; }

        public Matrix3f m_252943_() { return f_85853_; }
    }
}
