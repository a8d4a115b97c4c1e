// Stand-in for Minecraft's VertexConsumer.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public interface VertexConsumer {
    void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                 int overlay, int light, float nx, float ny, float nz);

    /** Stand-in helper: one white quad (x0,y0)-(x1,y1) at z 0 of the pose, facing +Z. */
    default void quad(PoseStack.Pose pose, float x0, float y0, float x1, float y1, int light) {
        Vector3f n = pose.m_252943_().transform(new Vector3f(0, 0, 1));
        for (float[] c : new float[][] {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}}) {
            Vector3f p = pose.m_252922_().transformPosition(new Vector3f(c[0], c[1], 0));
            m_5954_(p.x, p.y, p.z, 1, 1, 1, 1, c[0] == x0 ? 0 : 1, c[1] == y0 ? 1 : 0, 0, light, n.x, n.y, n.z);
        }
    }
}
