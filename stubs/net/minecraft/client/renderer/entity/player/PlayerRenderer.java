// Stand-in for Minecraft's PlayerRenderer: a first-person arm is one quad.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer {
    public static final RenderType SKIN = RenderType.m_110446_(new ResourceLocation("textures/entity/player/wide/steve.png"));

    /** renderRightHand, renderLeftHand */
    public void m_117770_(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        // Draws one quad with a fixed skin, where Minecraft draws the posed arm and sleeve in each
        // player's own skin.
        buffers.m_6299_(SKIN).quad(poseStack.m_85850_(), 0, -0.75f, 0.25f, 0, light);
    }

    public void m_117813_(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        buffers.m_6299_(SKIN).quad(poseStack.m_85850_(), -0.25f, -0.75f, 0, 0, light);
    }
}
