// Stand-in for Minecraft's ItemInHandRenderer: vanilla's calls where the mod's mixins hook them
// (renderHandsWithItems -> evaluateWhichHandsToRender, renderArmWithItem -> renderItem); an item is one quad.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    private final Minecraft minecraft;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer) {
        this.minecraft = minecraft;
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.itemRenderer = itemRenderer;
    }

    /** renderHandsWithItems: each selected hand (no swing, equip or pitch motion here) */
    public void m_109314_(float partialTicks, PoseStack poseStack, MultiBufferSource.BufferSource buffers, LocalPlayer player, int light) {
        HandRenderSelection selection = m_172914_(player);
        if (selection.f_172921_) {
            m_109371_(player, partialTicks, 0, InteractionHand.MAIN_HAND, 0, player.m_21205_(), 0, poseStack, buffers, light);
        }
        if (selection.f_172922_) {
            m_109371_(player, partialTicks, 0, InteractionHand.OFF_HAND, 0, player.m_21206_(), 0, poseStack, buffers, light);
        }
    }

    /** evaluateWhichHandsToRender: only the used hand while a bow or crossbow is in use, else both */
    static HandRenderSelection m_172914_(LocalPlayer player) {
        // Vanilla checks the held stacks rather than the item in use, and shows only the main hand
        // for a charged crossbow there even when nothing is in use; this stub leaves that case at
        // both hands.
        boolean bowLike = player.m_21211_().m_41720_() instanceof BowItem || player.m_21211_().m_41720_() instanceof CrossbowItem;
        if (player.m_6117_() && bowLike) {
            return player.m_7655_() == InteractionHand.MAIN_HAND ? HandRenderSelection.RENDER_MAIN_HAND_ONLY : HandRenderSelection.RENDER_OFF_HAND_ONLY;
        }
        return HandRenderSelection.RENDER_BOTH_HANDS;
    }

    /** renderArmWithItem: the bare main arm through the player renderer, or the item (raised while in use) */
    private void m_109371_(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand, float swingProgress,
                           ItemStack stack, float equippedProgress, PoseStack poseStack, MultiBufferSource buffers, int light) {
        boolean main = hand == InteractionHand.MAIN_HAND;
        boolean right = main == (player.m_5737_() == HumanoidArm.RIGHT);
        poseStack.m_85836_();
        if (!stack.m_41619_()) {
            if (player.m_6117_() && player.m_7655_() == hand) {
                // A fixed 0.2 upward shift replaces vanilla's per-action use poses and motion.
                poseStack.m_252880_(0, 0.2f, 0);
            }
            m_269530_(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                    !right, poseStack, buffers, light);
        } else if (main && right) {
            entityRenderDispatcher.m_114382_(minecraft.f_91074_).m_117770_(poseStack, buffers, light, minecraft.f_91074_);
        } else if (main) {
            entityRenderDispatcher.m_114382_(minecraft.f_91074_).m_117813_(poseStack, buffers, light, minecraft.f_91074_);
        }
        poseStack.m_85849_();
    }

    /** renderItem: the base model's transform for the context, then one quad with the item's texture */
    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                          PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (stack.m_41619_()) {
            return;
        }
        poseStack.m_85836_();
        itemRenderer.m_115103_().m_109406_(stack).m_7442_().m_269404_(context).m_111763_(leftHand, poseStack);
        poseStack.m_252880_(-0.5f, -0.5f, -0.5f);
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // Every item, block items included, gets textures/item/<id path>.png on a single quad,
        // where vanilla draws its baked model.
        ResourceLocation texture = new ResourceLocation(id.m_135827_(), "textures/item/" + id.m_135815_() + ".png");
        buffers.m_6299_(RenderType.m_110458_(texture)).quad(poseStack.m_85850_(), 0, 0, 1, 1, light);
        poseStack.m_85849_();
    }

    enum HandRenderSelection {
        RENDER_BOTH_HANDS(true, true), RENDER_MAIN_HAND_ONLY(true, false), RENDER_OFF_HAND_ONLY(false, true);

        /** renderMainHand, renderOffHand */
        final boolean f_172921_, f_172922_;

        HandRenderSelection(boolean main, boolean off) {
            this.f_172921_ = main;
            this.f_172922_ = off;
        }
    }
}
