package punchy.client.state;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

import punchy.client.animation.AnimationIntentCoordinator;
import punchy.client.animation.ItemAnimationManager;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.config.PunchyTuningConfig;

/**
 * Client-side state machine that drives crossbow charge and shot animations.
 *
 * <p>Charging can complete automatically - the item counts as charged after the charge
 * duration even if the player keeps the use key held. This state machine detects
 * that auto-charge transition, suppresses the charge loop animation, and plays
 * a separate shot animation when a crossbow goes from charged to uncharged.</p>
 *
 * <h3>How it works</h3>
 * <ol>
 *   <li>Each tick, check if the player is using an uncharged crossbow.</li>
 *   <li>If auto-charge has been reached, suppress the looping charge animation
 *       and release the pose hold so the clip can finish naturally.</li>
 *   <li>When the use key is released or the crossbow becomes charged, transition
 *       out of the charge loop.</li>
 *   <li>Detect per-hand charge-to-uncharged transitions and fire the shot clip.</li>
 * </ol>
 *
 * @see HandEquipStateMachine
 * @see PunchyAnimationManager
 */
public class CrossbowStateMachine {
    /** True if the crossbow use animation was active last tick. */
    private boolean wasUsing;
    /** Crossbow use animation clip currently playing. */
    private AnimationClip activeClip;
    /** Tracks whether the main-hand crossbow was charged last tick (for shot detection). */
    private boolean lastChargedMain;
    /** Tracks whether the off-hand crossbow was charged last tick (for shot detection). */
    private boolean lastChargedOff;
    /** True if the use key was held last tick (for click detection). */
    private boolean lastUseDown;
    /**
     * When true, the crossbow charge loop animation is suppressed because auto-charge
     * has completed. Prevents the charge animation from looping after the crossbow
     * is already charged.
     */
    private boolean suppressChargeLoop;

    /**
     * Updates crossbow state. Detects auto-charge transition, manages
     * the charge loop animation, and fires shot animations.
     */
    public void tick(Minecraft client) {
        if (client == null || client.f_91074_ == null) {
            return;
        }

        // Charge state is read from the stack in use, not the held stack.
        ItemStack usingStack = client.f_91074_.m_21211_();
        boolean isCrossbow = usingStack.m_41720_() instanceof CrossbowItem;
        boolean charged = isCrossbow && CrossbowItem.m_40932_(usingStack);
        boolean autoCharged = false;
        // useTicks counts elapsed use from the remaining ticks. With a use duration of 100 and 75
        // remaining, useTicks is 25, which meets a 25-tick charge duration. This catches the
        // charge finishing while the key is still held.
        if (isCrossbow && client.f_91074_.m_6117_()) {
            int chargeDuration = CrossbowItem.m_40939_(usingStack);
            if (chargeDuration > 0) {
                int useTicks = usingStack.m_41779_() - client.f_91074_.m_21212_();
                if (useTicks >= chargeDuration) {
                    charged = true;
                    autoCharged = true;
                    suppressChargeLoop = true;
                    // The hold is released only while the handler still plays this machine's clip,
                    // so the loop can finish instead of repeating. Other clips are not touched.
                    if (activeClip != null && PunchyAnimationManager.POSE_HANDLER.getCurrentClip() == activeClip) {
                        PunchyAnimationManager.POSE_HANDLER.releaseHold();
                        PunchyAnimationManager.POSE_HANDLER.requestStopAfterCurrent();
                    }
                }
            }
        }
        boolean useDown = client.f_91066_ != null && client.f_91066_.f_92095_.m_90857_();
        // An auto-charged crossbow counts as charged here, so the charge loop does not start
        // again.
        boolean usingCrossbow = client.f_91074_.m_6117_() && isCrossbow && useDown && !charged;

        InteractionHand usedHand = client.f_91074_.m_7655_();

        // Blacklist check: if the used hand is blacklisted, stop any active
        // crossbow animation and suppress new crossbow clips entirely.
        if (usingCrossbow && PunchyAnimationManager.isHandBlacklisted(client, usedHand)) {
            // The clip is stopped only if this machine started it. After auto-charge, the clip is
            // left to finish on its own.
            if (wasUsing && !autoCharged) {
                PunchyAnimationManager.POSE_HANDLER.setLooping(false);
                PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
                activeClip = null;
                PunchyAnimationManager.clearSourceHand();
            }
            suppressChargeLoop = false;
            wasUsing = false;
            // lastUseDown is updated on this early return so that a press held through the
            // blacklist is not later seen as a new click.
            lastUseDown = useDown;
            return;
        }

        // If an equip animation is still playing on the same hand that's about
        // to fire a crossbow, abort it so the crossbow takes priority.
        AnimationClip equipBlendSource = null;
        if (usingCrossbow && HandEquipStateMachine.isEquipInProgress()) {
            boolean equippingUsedHand = usedHand == InteractionHand.MAIN_HAND
                ? HandEquipStateMachine.isMainHandEquipCycleInProgress()
                : HandEquipStateMachine.isOffhandEquipTransitionActive();
            // The current clip is captured before the abort can replace it. It serves as the blend
            // source only when the same hand was equipping.
            AnimationClip sourceClip = equippingUsedHand
                ? PunchyAnimationManager.POSE_HANDLER.getCurrentClip()
                : null;
            // If the abort is refused, the whole tick is skipped and all last-tick tracking is
            // left unchanged.
            if (!HandEquipStateMachine.abortEquipForAction(client, usedHand)) {
                return;
            }
            equipBlendSource = sourceClip;
        }

        // Suppression lasts until the use key is released or the item in use is no longer a
        // crossbow.
        if (!useDown || !isCrossbow) {
            suppressChargeLoop = false;
        }

        // A fresh use-key press fires the shot of an already charged crossbow immediately.
        boolean click = useDown && !lastUseDown;

        // Suppression wins over usingCrossbow, so holding the key on an auto-charged crossbow does
        // not restart the charge loop.
        if (suppressChargeLoop) {
            usingCrossbow = false;
        }

        if (usingCrossbow) {
            // Persist the useItem type while charging.
            ItemAnimationManager.setPersistentType(client.f_91074_.m_7655_(), "useItem", true, true);
            // The clip restarts only on a new use, when the handler has stopped, or when no clip
            // has been started yet.
            if (!wasUsing || !PunchyAnimationManager.POSE_HANDLER.isPlaying() || activeClip == null) {
                playCrossbow(client, client.f_91074_.m_7655_(), equipBlendSource);
            }
        } else if (wasUsing && !autoCharged) {
            ItemAnimationManager.clearPersistentType(InteractionHand.MAIN_HAND, "useItem");
            ItemAnimationManager.clearPersistentType(InteractionHand.OFF_HAND, "useItem");
            PunchyAnimationManager.POSE_HANDLER.setLooping(false);
            PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
            activeClip = null;
            PunchyAnimationManager.clearSourceHand();
        } else {
            ItemAnimationManager.clearPersistentType(InteractionHand.MAIN_HAND, "useItem");
            ItemAnimationManager.clearPersistentType(InteractionHand.OFF_HAND, "useItem");
        }

        // The immediate shot runs before handleShot and clears the fired hand's charged flag, so
        // the same shot is not played twice.
        if (click) {
            handleImmediateShot(client);
        }
        // lastUseDown is included so an uncharge seen on the tick after the key is released still
        // plays the shot.
        handleShot(client, useDown || lastUseDown);
        // wasUsing stays false after auto-charge, so the next tick does not treat the finishing
        // clip as an active charge.
        wasUsing = usingCrossbow && !autoCharged;
        lastUseDown = useDown;
    }

    /**
     * Starts the crossbow loading animation (use_crossbow).
     */
    private void playCrossbow(Minecraft client, InteractionHand hand, AnimationClip equipBlendSource) {
        AnimationClip clip = resolveCrossbowClip(client, hand);
        if (clip == null) {
            return;
        }
        boolean dualHanded = PunchyAnimationManager.isDualHandedActive(client, clip, 0f);
        HumanoidArm arm = dualHanded ? null : PunchyAnimationManager.getUseArm(client, hand);
        boolean hold = clip.isHoldOnLastFrame();
        boolean loop = !hold;

        if (client.f_91074_ != null) {
            ItemStack stack = client.f_91074_.m_21211_();
            if (stack.m_41720_() instanceof CrossbowItem) {
                int chargeTicks = CrossbowItem.m_40939_(stack);
                // The clip loops only if it is shorter than the charge time. With 25 ticks (1.25
                // s), a 1.0 s clip loops and a 1.5 s clip does not. Without a positive duration,
                // looping is the opposite of hold.
                if (chargeTicks > 0) {
                    float chargeSeconds = chargeTicks / 20.0f;
                    loop = clip.getLength() < chargeSeconds;
                }
            }
        }

        float speedMultiplier = PunchyAnimationManager.clipSpeedMultiplier(clip);
        boolean skipBlendIn = CustomAnimationResolver.shouldSkipBlendInOnIdlePose();
        // loop is reassigned above, so it is copied into a new local that the lambda can capture.
        boolean requestedLoop = loop;
        AnimationIntentCoordinator.request(AnimationIntentCoordinator.Source.TWO_HANDED_USE, () -> {
            PunchyAnimationManager.setSourceHand(client, hand);
            PunchyAnimationManager.POSE_HANDLER.setActiveArm(arm);
            PunchyAnimationManager.POSE_HANDLER.setLooping(requestedLoop);
            if (dualHanded) {
                PunchyAnimationManager.POSE_HANDLER.hideOffhandIfEmptyAfterNaturalFinish(clip);
            }
            // The equip blend is used only if the equip clip is still current and either playing
            // or blending out. Otherwise the clip plays normally.
            if (equipBlendSource != null && PunchyAnimationManager.POSE_HANDLER.getCurrentClip() == equipBlendSource
                && (PunchyAnimationManager.POSE_HANDLER.isPlaying() || PunchyAnimationManager.POSE_HANDLER.isBlendOutActive())) {
                PunchyAnimationManager.POSE_HANDLER.playWithBlendFromCurrentDynamic(clip, speedMultiplier, hold);
            } else {
                PunchyAnimationManager.POSE_HANDLER.play(clip, speedMultiplier, skipBlendIn, hold);
            }
            // activeClip is assigned only inside the request callback.
            activeClip = clip;
        });
    }

    /**
     * Resolves the crossbow load clip for the given hand.
     *
     * <p>First checks for a custom animation entry on the item via
     * {@link CustomAnimationResolver#findEntry}. If that yields no clip, falls
     * back to the handed clip resolution.</p>
     */
    private AnimationClip resolveCrossbowClip(Minecraft client, InteractionHand hand) {
        if (client != null && client.f_91074_ != null) {
            ItemStack stack = client.f_91074_.m_21120_(hand);
            // Look up a custom animation entry for this item
            PunchyTuningConfig.CustomAnimationEntry entry = CustomAnimationResolver.findEntry(stack, "use_crossbow");
            CustomAnimationResolver.ClipLookup lookup = CustomAnimationResolver.resolveNamedOrTypeFallback(stack, "use_crossbow", entry, client, hand);
            if (lookup.clip() != null) {
                return lookup.clip();
            }
        }
        return PunchyAnimationManager.resolveHandedClip("use_crossbow", client, hand);
    }

    /**
     * Detects when a charged crossbow becomes uncharged since the last tick and triggers
     * the shot animation. Tracks main-hand and off-hand independently.
     */
    private void handleShot(Minecraft client, boolean shouldFire) {
        if (client == null || client.f_91074_ == null) {
            return;
        }
        ItemStack mainStack = client.f_91074_.m_21205_();
        ItemStack offStack = client.f_91074_.m_21206_();
        boolean mainCharged = mainStack.m_41720_() instanceof CrossbowItem && CrossbowItem.m_40932_(mainStack);
        boolean offCharged = offStack.m_41720_() instanceof CrossbowItem && CrossbowItem.m_40932_(offStack);

        // A shot plays only on a charged-to-uncharged edge for each hand.
        if (shouldFire && lastChargedMain && !mainCharged) {
            playShot(client, InteractionHand.MAIN_HAND);
        }
        if (shouldFire && lastChargedOff && !offCharged) {
            playShot(client, InteractionHand.OFF_HAND);
        }
        lastChargedMain = mainCharged;
        lastChargedOff = offCharged;
    }

    /**
     * Immediately fires the shot animation for a charged crossbow, main hand first.
     */
    private void handleImmediateShot(Minecraft client) {
        if (client == null || client.f_91074_ == null) {
            return;
        }
        ItemStack mainStack = client.f_91074_.m_21205_();
        ItemStack offStack = client.f_91074_.m_21206_();
        boolean mainCharged = mainStack.m_41720_() instanceof CrossbowItem && CrossbowItem.m_40932_(mainStack);
        boolean offCharged = offStack.m_41720_() instanceof CrossbowItem && CrossbowItem.m_40932_(offStack);
        // The main hand takes priority, and only one shot plays per click.
        if (mainCharged) {
            playShot(client, InteractionHand.MAIN_HAND);
            lastChargedMain = false;
        } else if (offCharged) {
            playShot(client, InteractionHand.OFF_HAND);
            lastChargedOff = false;
        }
    }

    /**
     * Plays the non-looping shot animation (use_crossbow_shot) without blend-in.
     */
    private void playShot(Minecraft client, InteractionHand hand) {
        AnimationClip clip = null;
        if (client != null && client.f_91074_ != null) {
            ItemStack stack = client.f_91074_.m_21120_(hand);
            PunchyTuningConfig.CustomAnimationEntry entry =
                    CustomAnimationResolver.findEntry(stack, "use_crossbow_shot");
            CustomAnimationResolver.ClipLookup lookup =
                    CustomAnimationResolver.resolveNamedOrTypeFallback(stack, "use_crossbow_shot", entry, client, hand);
            clip = lookup.clip();
        }
        if (clip == null) {
            clip = PunchyAnimationManager.resolveHandedClip("use_crossbow_shot", client, hand);
        }
        if (clip == null) {
            return;
        }

        // The shot is skipped if it is already playing, so it does not restart partway through.
        if (PunchyAnimationManager.POSE_HANDLER.getCurrentClip() == clip
            && PunchyAnimationManager.POSE_HANDLER.isPlaying()) {
            return;
        }

        AnimationClip requestedClip = clip;
        boolean dualHanded = PunchyAnimationManager.isDualHandedActive(client, clip, 0f);
        HumanoidArm arm = dualHanded ? null : PunchyAnimationManager.getUseArm(client, hand);
        float speedMultiplier = PunchyAnimationManager.clipSpeedMultiplier(clip);
        AnimationIntentCoordinator.request(AnimationIntentCoordinator.Source.TWO_HANDED_USE, () -> {
            PunchyAnimationManager.setSourceHand(client, hand);
            PunchyAnimationManager.POSE_HANDLER.setActiveArm(arm);
            PunchyAnimationManager.POSE_HANDLER.setLooping(false);
            PunchyAnimationManager.POSE_HANDLER.play(requestedClip, speedMultiplier, true, false);
        });
    }

}
