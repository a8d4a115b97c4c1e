package punchy.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

import punchy.PunchyMod;
import punchy.client.animation.PoseHandler;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.bedrockitems.BedrockItemSystem;
import punchy.client.renderer.layer.VanillaFirstPersonItemLayer;
import punchy.client.state.HandEquipStateMachine;
import punchy.client.state.MovementStateMachine;
import punchy.compat.CrawlCompat;
import punchy.config.PunchyConfig;

/**
 * Draws the first-person arms and held items in place of vanilla's, for each hand whose vanilla
 * draw the cancel hook hides.
 */
public final class PunchyArmRenderer {
    private static ItemTransform baselineUseTransform;

    private PunchyArmRenderer() {
    }

    /**
     * Each drawn hand gets its arm and then its item (a Bedrock model, else vanilla's), both under
     * a rest offset to its side, the walk sway, the sprint swing and the clip's (or crawl's) arm pose.
     * Skipped: blacklisted hands, hands handed to vanilla, and an empty off hand the clip hid.
     */
    public static void renderFirstPerson(ItemInHandRenderer renderer, LocalPlayer player, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        Minecraft mc = Minecraft.m_91087_();
        if (!mc.f_91066_.m_92176_().m_90612_() || !PunchyConfig.isModEnabled() || shouldHideAboveInterface(mc)) {
            return;
        }
        HumanoidArm mainArm = player.m_5737_();
        for (InteractionHand hand : InteractionHand.values()) {
            boolean main = hand == InteractionHand.MAIN_HAND;
            ItemStack stack = main ? player.m_21205_() : player.m_21206_();
            if (PunchyConfig.isHandBlacklisted(player, hand) || HandEquipStateMachine.shouldAllowVanillaHandOut(hand)
                    || (!main && stack.m_41619_() && PunchyAnimationManager.POSE_HANDLER.isOffhandHidden())) {
                continue;
            }
            HumanoidArm arm = main == (mainArm == HumanoidArm.RIGHT) ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
            float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
            poseStack.m_85836_();
            poseStack.m_252880_(side * 0.5f, -0.55f, -0.7f);
            applyWalkAndSprint(poseStack, side);
            applyArmPose(player, arm, partialTicks, poseStack);
            PlayerRenderer playerRenderer = (PlayerRenderer) mc.m_91290_().m_114382_(player);
            if (arm == HumanoidArm.RIGHT) {
                playerRenderer.m_117770_(poseStack, buffers, light, player);
            } else {
                playerRenderer.m_117813_(poseStack, buffers, light, player);
            }
            if (!stack.m_41619_() && !BedrockItemSystem.get().tryRenderItem(
                    stack, player, arm, poseStack, buffers, light, partialTicks, true)) {
                VanillaFirstPersonItemLayer.render(renderer, player, stack, arm, poseStack, buffers, light);
            }
            poseStack.m_85849_();
        }
    }

    /** Custom walk sways the arm on the walk cycle; sprinting swings it, the arms in opposite phase. */
    private static void applyWalkAndSprint(PoseStack poseStack, float side) {
        if (!HandRenderBobContext.hasBobSample()) {
            return;
        }
        float phase = HandRenderBobContext.getLastWalkDist() * (float) Math.PI;
        float bob = HandRenderBobContext.getLastBob();
        if (PunchyConfig.enableCustomWalk()) {
            poseStack.m_252880_(Mth.m_14031_(phase) * bob * 0.4f, -Math.abs(Mth.m_14089_(phase) * bob) * 0.3f, 0f);
        }
        float sprint = MovementStateMachine.get().getSprintBlendAlpha();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(sprint * side * 12f * Mth.m_14031_(phase)));
    }

    /** The crawl machine's pose while crawling, else the pose handler's, as translate, ZYX rotation, scale. */
    private static void applyArmPose(LocalPlayer player, HumanoidArm arm, float partialTicks, PoseStack poseStack) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        if (CrawlCompat.isCrawling(player) && PunchyConfig.enableCrawlAnimation()) {
            PunchyMod.getInstance().getCrawlStateMachine().applyToMatrix(matrix, partialTicks, arm);
            return;
        }
        PoseHandler.ExternalPose pose = PunchyAnimationManager.POSE_HANDLER.getArmPose(arm, partialTicks);
        if (pose == null) {
            return;
        }
        matrix.translate(pose.position())
                .rotateZ((float) Math.toRadians(pose.rotationDegrees().z))
                .rotateY((float) Math.toRadians(pose.rotationDegrees().y))
                .rotateX((float) Math.toRadians(pose.rotationDegrees().x))
                .scale(pose.scale());
    }

    /** A screen is open, so the first-person hands are hidden. */
    public static boolean shouldHideAboveInterface(Minecraft mc) {
        return mc.f_91080_ != null;
    }

    public static boolean shouldForceVanillaDisplay() {
        return VanillaFirstPersonItemLayer.isRendering();
    }

    /** The base item model's transform for that context; override models (e.g. bow pulling) are ignored. */
    public static ItemTransform resolveBaselineUseTransform(ItemStack stack, ItemDisplayContext context,
            LivingEntity entity) {
        return Minecraft.m_91087_().m_91291_().m_115103_().m_109406_(stack).m_7442_().m_269404_(context);
    }

    public static ItemTransform getBaselineUseTransform() {
        return baselineUseTransform;
    }

    public static void setBaselineUseTransform(ItemTransform transform) {
        baselineUseTransform = transform;
    }
}
