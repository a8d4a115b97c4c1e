/*
 * Replaces vanilla first-person hand drawing with the mod's own arms while keeping vanilla in
 * charge of item transforms where needed. At the head of the hand pass it opens a bob context, may
 * undo vanilla's view bob and draws the custom arms; the matching return hook closes the context.
 * The per-arm hook then cancels vanilla arms for hands the mod owns. Two redirects hide horn use
 * from vanilla's use checks. Around each renderItem call, a head/return pair swaps a thread-local
 * baseline use transform in and back out. A third head hook can remap third-person hand contexts
 * to first-person ones.
 */
package punchy.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;

import org.joml.Matrix3f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.render.HandRenderBobContext;
import punchy.client.render.PunchyArmRenderer;
import punchy.client.render.ToolKindResolver;
import punchy.client.render.UseAnimationSuppressor;
import punchy.client.renderer.layer.VanillaFirstPersonItemLayer;
import punchy.client.state.HandEquipStateMachine;
import punchy.client.state.MovementStateMachine;
import punchy.client.state.UseItemStateMachine;
import punchy.config.PunchyConfig;
import punchy.util.ItemStackCompat;
import punchy.util.ResourceLocationCompat;

@Mixin(ItemInHandRenderer.class)
public class ItemInHandRendererMixin {
    /**
     * Baseline transform the renderer held before the HEAD hook installed a use baseline, kept per
     * thread so the RETURN hook can put it back.
     */
    private static final ThreadLocal<ItemTransform> PUNCHY_PREV_BASELINE = new ThreadLocal<>();
    /**
     * Set only when the HEAD hook actually installed a baseline; renders that never swapped leave
     * the renderer's baseline alone at RETURN.
     */
    private static final ThreadLocal<Boolean> PUNCHY_BASELINE_ACTIVE = ThreadLocal.withInitial(() -> false);

    // === Hookpoint: Render the custom per-hand first-person model ===
    @Inject(
        method = "renderHandsWithItems",
        at = @At("HEAD")
    )
    private void punchy$renderFirstPersonModel(
        float partialTicks,
        PoseStack poseStack,
        MultiBufferSource.BufferSource bufferSource,
        LocalPlayer player,
        int combinedLight,
        CallbackInfo ci
    ) {
        // Paired with end() in the RETURN hook; the inverse bob below reads its sample from this
        // context.
        HandRenderBobContext.begin();

        // Decided before the custom arms draw, so the arms and vanilla's later hand pass both sit
        // on the same corrected pose.
        boolean suppressVanillaBob = punchy$shouldSuppressVanillaHandBob(player);
        if (suppressVanillaBob) {
            // Cancel vanilla bob around the normal first-person hand pass so it doesn't
            // double-apply on top of our own walk animation.
            punchy$applyInverseVanillaBob(poseStack);
        }

        // Runs at HEAD, so the custom arms are drawn before vanilla's per-hand pass, which
        // renderArmWithItem then cancels for hands the mod owns.
        PunchyArmRenderer.renderFirstPerson(
            (ItemInHandRenderer) (Object) this,
            player,
            partialTicks,
            poseStack,
            bufferSource,
            combinedLight
        );
    }

    /**
     * With require = 0 the mixin still applies if no RETURN point matches, but then end() is never
     * reached.
     */
    @Inject(
        method = "renderHandsWithItems",
        at = @At("RETURN"),
        require = 0
    )
    private void punchy$endHandRenderContext(
        float partialTicks,
        PoseStack poseStack,
        MultiBufferSource.BufferSource bufferSource,
        LocalPlayer player,
        int combinedLight,
        CallbackInfo ci
    ) {
        HandRenderBobContext.end();
    }

    // === Hookpoint: Cancel vanilla arm rendering ===
    @Inject(
        method = "renderArmWithItem",
        at = @At("HEAD"),
        cancellable = true
    )
    private void punchy$cancelVanillaArms(
        AbstractClientPlayer player,
        float partialTick,
        float pitch,
        InteractionHand hand,
        float swingProgress,
        ItemStack item,
        float equippedProgress,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int combinedLight,
        CallbackInfo ci
    ) {
        // Outside the first-person check, and for any player other than the local one, vanilla
        // draws unchanged.
        Minecraft mc = Minecraft.m_91087_();
        if (!mc.f_91066_.m_92176_().m_90612_()) {
            return;
        }

        if (mc.f_91074_ != player) {
            return;
        }

        // Checked before the mod-enabled switch, so this hiding applies even with the mod turned
        // off.
        if (PunchyArmRenderer.shouldHideAboveInterface(mc)) {
            ci.cancel();
            return;
        }

        if (!PunchyConfig.isModEnabled()) {
            return; // Mod disabled; leave vanilla arms intact
        }

        // Let vanilla render this hand; reset use-animation suppression if it is the active use hand.
        if (HandEquipStateMachine.shouldAllowVanillaHandOut(hand)) {
            // Only when this hand is the one in use and horn masking is off; the suppressor's
            // state for the hand and its mesh start are dropped so nothing carries over into
            // vanilla's use animation.
            if (punchy$isActiveUseHand(player, hand)) {
                UseAnimationSuppressor.clear(hand);
                UseAnimationSuppressor.clearMeshStart(hand);
                UseAnimationSuppressor.force(false);
            }
            return;
        }

        // A blacklisted hand is normally left to vanilla, unless the dual-handed rule says the
        // opposite hand must stay hidden, in which case it is cancelled.
        if (PunchyConfig.isHandBlacklisted(player, hand)) {
            boolean keepOpposite = PunchyAnimationManager.shouldKeepBlacklistedOppositeHandForDualHanded(mc, hand);
            if (keepOpposite) {
                ci.cancel();
                return;
            }

            if (punchy$isActiveUseHand(player, hand)) {
                UseAnimationSuppressor.clear(hand);
                UseAnimationSuppressor.clearMeshStart(hand);
                UseAnimationSuppressor.force(false);
            }
            return;
        }

        // Every remaining case is a hand the mod already drew at the head of renderHandsWithItems,
        // so vanilla's copy is cancelled.
        ci.cancel();
    }

    /**
     * True only when the player is using an item with exactly this hand and horn use is not
     * masked; a null player or hand gives false.
     */
    private static boolean punchy$isActiveUseHand(AbstractClientPlayer player, InteractionHand hand) {
            return player != null
                && hand != null
                && player.m_6117_()
                && player.m_7655_() == hand
                && !UseItemStateMachine.shouldMaskVanillaHornUse(player, hand);
    }

    /**
     * While horn use is masked, vanilla's per-arm use check reads false and takes its not-using
     * path; otherwise it gets the real result. require = 0 lets this go unmatched.
     */
    @Redirect(
        method = "renderArmWithItem",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/AbstractClientPlayer;isUsingItem()Z"),
        require = 0
    )
    private boolean punchy$maskVanillaHornUseTransform(AbstractClientPlayer player) {
        if (UseItemStateMachine.shouldMaskVanillaHornUse(player, player.m_7655_())) {
            return false;
        }
        return player.m_6117_();
    }

    /**
     * Same masking for hand selection, so while the horn is masked vanilla picks hands as if
     * nothing were in use. Without require = 0 this redirect must match.
     */
    @Redirect(
        method = "evaluateWhichHandsToRender",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;isUsingItem()Z")
    )
        private static boolean punchy$maskVanillaHornHandSelection(LocalPlayer player) {
        if (UseItemStateMachine.shouldMaskVanillaHornUse(player, player.m_7655_())) {
            return false;
        }
        return player.m_6117_();
    }

    /**
     * Checked in order: mod off, either hand blacklisted, or riding a boat keeps vanilla bob
     * (false); custom walk suppresses it; otherwise only an enabled sprint arm swing with blend
     * above 0.001 does, so a blend of 0.0005 keeps vanilla bob.
     */
    private static boolean punchy$shouldSuppressVanillaHandBob(LocalPlayer player) {
        if (!PunchyConfig.isModEnabled()) {
            return false;
        }

        if (player != null
            && (PunchyConfig.isHandBlacklisted(player, InteractionHand.MAIN_HAND)
            || PunchyConfig.isHandBlacklisted(player, InteractionHand.OFF_HAND))) {
            return false;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Uses the client's own local player, not the parameter.
        if (mc != null && punchy$isBoatVehicle(mc.f_91074_)) {
            return false;
        }

        if (PunchyConfig.enableCustomWalk()) {
            return true;
        }

        if (!PunchyConfig.enableSprintArmSwing()) {
            return false;
        }

        return MovementStateMachine.get().getSprintBlendAlpha() > 0.001f;
    }

    /**
     * False for a null entity or one whose vehicle is not a boat.
     */
    private static boolean punchy$isBoatVehicle(LivingEntity entity) {
        return entity != null && entity.m_20202_() instanceof Boat;
    }

    /**
     * No-op without a pose stack or without a bob sample in the context.
     */
    private static void punchy$applyInverseVanillaBob(PoseStack poseStack) {
        if (poseStack == null || !HandRenderBobContext.hasBobSample()) {
            return;
        }

        float walk = HandRenderBobContext.getLastWalkDist();
        float bob = HandRenderBobContext.getLastBob();

        // Match vanilla item-in-hand first-person bob and apply the inverse.
        float phase = walk * (float) Math.PI;
        float sin = Mth.m_14031_(phase);
        float cos = Mth.m_14089_(phase);

        // Worked example with walk 0.5 and bob 1: phase is pi/2, sin 1, cos about 0; this angle is
        // -abs(cos(pi/2 - 0.2)) * 5, about -0.99, the next is -3, and the translation is (-0.5,
        // about 0, 0).
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-Math.abs(Mth.m_14089_(phase - 0.2f) * bob) * 5.0f));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-(sin * bob * 3.0f)));
        poseStack.m_252880_(-(sin * bob * 0.5f), Math.abs(cos * bob), 0.0f);
    }

    // === Hookpoint: Swap in the use baseline transform while the used item renders ===
    @Inject(
        method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At("HEAD")
    )
    private void punchy$lockUseDisplayBaseline(
        LivingEntity entity,
        ItemStack stack,
        ItemDisplayContext displayContext,
        boolean leftHand,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int light,
        CallbackInfo ci
    ) {
        // With the compat switch on and the first-person check passing, these hooks step aside. Any
        // baseline still installed is restored so it cannot leak into later items.
        if (shouldSkipRenderItemHooksForInteractiveStuffCompat()) {
            clearBaselineHookState();
            return;
        }

        // Null, missing or empty stacks are skipped; no baseline is installed and the flag stays
        // false.
        if (entity == null || stack == null || stack.m_41619_()) {
            return;
        }

        // Only items rendered while their entity is using an item get a baseline.
        if (!entity.m_6117_()) {
            return;
        }

        if (PunchyConfig.isItemBlacklisted(stack)) {
            return;
        }

        ItemStack useStack = entity.m_21211_();
        // Only the stack actually in use, matched by item and components, gets the baseline; the
        // other hand's item renders with the existing one.
        if (useStack == null || useStack.m_41619_() || !ItemStackCompat.isSameItemSameComponents(stack, useStack)) {
            return;
        }

        // Masked horn use keeps vanilla's transform.
        if (entity instanceof Player player && UseItemStateMachine.shouldMaskVanillaHornUse(player, player.m_7655_())) {
            return;
        }

        // A null result means there is no baseline for this item and context, so nothing is
        // swapped.
        ItemTransform baseline = PunchyArmRenderer.resolveBaselineUseTransform(stack, displayContext, entity);
        if (baseline == null) {
            return;
        }

        // The previous value is saved before the new one is set, so RETURN restores exactly what
        // was there.
        PUNCHY_PREV_BASELINE.set(PunchyArmRenderer.getBaselineUseTransform());
        PUNCHY_BASELINE_ACTIVE.set(true);
        PunchyArmRenderer.setBaselineUseTransform(baseline);
    }

    @Inject(
        method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At("RETURN")
    )
    private void punchy$restoreUseDisplayBaseline(
        LivingEntity entity,
        ItemStack stack,
        ItemDisplayContext displayContext,
        boolean leftHand,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int light,
        CallbackInfo ci
    ) {
        // Same compat skip as HEAD; it restores whatever was saved (null if nothing was) and
        // clears the flag.
        if (shouldSkipRenderItemHooksForInteractiveStuffCompat()) {
            clearBaselineHookState();
            return;
        }

        // If HEAD installed nothing, the renderer's baseline is left as it is.
        if (!PUNCHY_BASELINE_ACTIVE.get()) {
            return;
        }
        PunchyArmRenderer.setBaselineUseTransform(PUNCHY_PREV_BASELINE.get());
        PUNCHY_PREV_BASELINE.remove();
        PUNCHY_BASELINE_ACTIVE.set(false);
    }

    /**
     * Replaces the displayContext argument at HEAD; entity and stack are captured arguments. Both
     * the renderer-wide switch and the per-item check must agree, then right and left third-person
     * map to the matching first-person side; any other context passes through.
     */
    @ModifyVariable(
        method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At("HEAD"),
        argsOnly = true
    )
    private ItemDisplayContext punchy$forceVanillaDisplay(
        ItemDisplayContext displayContext,
        LivingEntity entity,
        ItemStack stack
    ) {
        if (!PunchyArmRenderer.shouldForceVanillaDisplay()) {
            return displayContext;
        }
        if (!shouldForceVanillaDisplay(displayContext, entity, stack)) {
            return displayContext;
        }

        if (displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            return ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
        }
        if (displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            return ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        }
        return displayContext;
    }

    /**
     * False for anything but a third-person hand context, empty input, an item in active use
     * (unless horn-masked), tridents, blacklisted items, pack-defined items, ingredients and food,
     * or missing transforms; otherwise decided by how far the two up vectors diverge.
     */
    private static boolean shouldForceVanillaDisplay(
        ItemDisplayContext displayContext,
        LivingEntity entity,
        ItemStack stack
    ) {
        if (displayContext != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
            && displayContext != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            return false;
        }

        if (entity == null || stack == null || stack.m_41619_()) {
            return false;
        }

        // An item in use keeps its context, unless horn use is masked, in which case it is judged
        // like any held item.
        if (entity.m_6117_()) {
            if (entity instanceof Player player && UseItemStateMachine.shouldMaskVanillaHornUse(player, player.m_7655_())) {
                // fall through to hand-model evaluation
            } else {
                ItemStack using = entity.m_21211_();
                if (using != null && !using.m_41619_() && ItemStackCompat.isSameItemSameComponents(stack, using)) {
                    return false;
                }
            }
        }

        if (stack.m_41720_() instanceof TridentItem) {
            return false;
        }

        if (PunchyConfig.isItemBlacklisted(stack)) {
            return false;
        }

        // Items whose definition comes from a non-vanilla pack keep their display context.
        if (isResourcePackItemDefinition(stack)) {
            return false;
        }

        // INGREDIENT is the fallback kind, so items the resolver cannot classify keep their
        // context.
        VanillaFirstPersonItemLayer.ToolKind kind = ToolKindResolver.resolveItemKind(
            stack,
            VanillaFirstPersonItemLayer.ToolKind.INGREDIENT
        );

        // Ingredients and food keep their context; only other kinds are compared.
        if (kind == VanillaFirstPersonItemLayer.ToolKind.INGREDIENT
            || kind == VanillaFirstPersonItemLayer.ToolKind.FOOD) {
            return false;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            return false;
        }

        ItemDisplayContext firstContext = displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
            ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
            : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;

        // Both transforms come from the same resolver, so the comparison is between the item's own
        // third-person and first-person baselines.
        ItemTransform thirdTransform = PunchyArmRenderer.resolveBaselineUseTransform(stack, displayContext, entity);
        ItemTransform firstTransform = PunchyArmRenderer.resolveBaselineUseTransform(stack, firstContext, entity);
        if (thirdTransform == null || firstTransform == null) {
            return false;
        }

        Vector3f upThird = computeUpVector(thirdTransform);
        Vector3f upFirst = computeUpVector(firstTransform);
        if (upThird == null || upFirst == null) {
            return false;
        }

        // Force the first-person context when the up vectors diverge noticeably.
        float dot = upThird.dot(upFirst);
        return dot < 0.6f;
    }

    /**
     * Treats the transform's rotation as Euler angles in degrees; the matrix is built as X times Y
     * times Z, so Z acts on the vector first. A null transform or rotation gives null.
     */
    private static Vector3f computeUpVector(ItemTransform transform) {
        if (transform == null || transform.f_111755_ == null) {
            return null;
        }
        Vector3f rotation = transform.f_111755_;
        Matrix3f matrix = new Matrix3f()
            .rotateX((float) Math.toRadians(rotation.x))
            .rotateY((float) Math.toRadians(rotation.y))
            .rotateZ((float) Math.toRadians(rotation.z));
        Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
        matrix.transform(up);
        if (up.lengthSquared() > 0f) {
            up.normalize();
        }
        return up;
    }

    /**
     * Looks up every resource stacked under the item's namespace at items/<path>.json, e.g.
     * minecraft:stick gives minecraft:items/stick.json. True as soon as any entry comes from a
     * pack whose id is not null and not "vanilla".
     */
    private static boolean isResourcePackItemDefinition(ItemStack stack) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91098_() == null || stack == null || stack.m_41619_()) {
            return false;
        }

        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (itemId == null) {
            return false;
        }

        ResourceLocation defId = ResourceLocationCompat.fromNamespaceAndPath(
            itemId.m_135827_(),
            "items/" + itemId.m_135815_() + ".json"
        );

        List<Resource> resources = mc.m_91098_().m_213829_(defId);
        if (resources == null || resources.isEmpty()) {
            return false;
        }

        for (Resource resource : resources) {
            if (resource == null) {
                continue;
            }
            String packId = resource.m_215506_();
            if (packId != null && !"vanilla".equals(packId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the compat option is on and the first-person check passes; a missing client
     * or options object gives false.
     */
    private static boolean shouldSkipRenderItemHooksForInteractiveStuffCompat() {
        if (!PunchyConfig.isInteractiveStuffCompatEnabled()) {
            return false;
        }

        Minecraft mc = Minecraft.m_91087_();
        return mc != null && mc.f_91066_ != null && mc.f_91066_.m_92176_().m_90612_();
    }

    /**
     * Used by both compat branches; restores the saved value even if none was installed, then
     * clears the thread-local state.
     */
    private static void clearBaselineHookState() {
        PunchyArmRenderer.setBaselineUseTransform(PUNCHY_PREV_BASELINE.get());
        PUNCHY_PREV_BASELINE.remove();
        PUNCHY_BASELINE_ACTIVE.set(false);
    }
}
