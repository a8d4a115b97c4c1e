// Stand-in for Minecraft's ItemTransform.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemTransform {
    public static final ItemTransform f_111754_ = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));
    public final Vector3f f_111755_, f_111756_, f_111757_;

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.f_111755_ = new Vector3f(rotation);
        this.f_111756_ = new Vector3f(translation);
        this.f_111757_ = new Vector3f(scale);
    }

    public void m_111763_(boolean leftHand, PoseStack poseStack) {
        if (this != f_111754_) {
            float side = leftHand ? -1 : 1;
            float rad = (float) Math.PI / 180;
            poseStack.m_252880_(side * f_111756_.x, f_111756_.y, f_111756_.z);
            poseStack.m_252781_(new Quaternionf().rotationXYZ(f_111755_.x * rad, side * f_111755_.y * rad, side * f_111755_.z * rad));
            poseStack.m_85841_(f_111757_.x, f_111757_.y, f_111757_.z);
        }
    }
}
