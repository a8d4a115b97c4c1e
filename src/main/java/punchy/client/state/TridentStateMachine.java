/*
 * Turns trident charging and release, seen on each client tick, into animation requests. While
 * charging it plays a use clip. On release with enough charge it plays a throw clip; otherwise it
 * stops the pose with a blend-out. A loyalty throw then waits for the trident to leave and return
 * to the same hand, which triggers a pickup equip cycle, and is cancelled if another item or
 * hotbar slot takes its place. Static fields expose a recent-action window that blocks equip
 * animations, per-clip movement flags and the interruptible throw clip. The constructor records
 * the latest instance so the static clear can reach its loyalty tracking.
 */
package punchy.client.state;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import punchy.client.animation.AnimationIntentCoordinator;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.config.PunchyTuningConfig;

public class TridentStateMachine {

    /**
     * Set by the constructor and holds whichever instance was built last;
     * clearRecentActionEquipBlock uses it.
     */
    private static TridentStateMachine instance;

    /**
     * A throw needs lastUseTicks of at least this value.
     */
    private static final int THROW_MIN_CHARGE_TICKS = 10;
    /**
     * Number of player ticks after a use or throw during which isRecentActionBlockingEquip returns
     * true.
     */
    private static final int RECENT_ACTION_BLOCK_TICKS = 12;

    /**
     * -1 means there is no active window.
     */
    private static int lastRecentActionPlayerTick = -1;

    private boolean wasUsing = false;
    private InteractionHand lastHand = InteractionHand.MAIN_HAND;

    private AnimationClip activeClip;
    private boolean lastWasRiptide;
    private boolean lastWasLoyalty;
    private int lastUseTicks;
    private InteractionHand lastUsedHand;
    private boolean waitingLoyaltyReturn;
    private boolean loyaltyHandBecameEmpty;
    private int loyaltyThrowStartTick = -1;
    private int loyaltyThrowStartHotbarSlot = -1;
    private InteractionHand loyaltyReturnHand = InteractionHand.MAIN_HAND;
    /**
     * Mix option captured while charging, so the throw resolves its clips with the same
     * preference.
     */
    private String lastPreferredOption;
    /**
     * Hotbar slot selected when main-hand charging began, or -1 for the off hand or when idle; it
     * tells a real release apart from a slot switch.
     */
    private int chargedHotbarSlot = -1;
    /**
     * Stack captured while charging; playThrow prefers it over what the hand holds at release.
     */
    private ItemStack lastTridentStack = ItemStack.f_41583_;
    private static AnimationClip movementClip;
    private static AnimationClip interruptibleThrowClip;
    private static PunchyTuningConfig.CustomFlags movementFlags;
    private static InteractionHand movementHand;
    private static boolean movementDualHanded;

    public TridentStateMachine() {
        instance = this;
    }

    public void tick(Minecraft client) {
        if (client == null || client.f_91074_ == null) {
            return;
        }

        ItemStack usingStack = client.f_91074_.m_21211_();
        boolean isTrident = usingStack.m_41720_() instanceof TridentItem;
        boolean useDown = client.f_91066_ != null && client.f_91066_.f_92095_.m_90857_();
        // Charging also requires the use key to be held, so releasing the key ends the charge on
        // this tick.
        boolean usingTrident = client.f_91074_.m_6117_() && isTrident && useDown;
        InteractionHand usedHand = client.f_91074_.m_7655_();

        // A blacklisted hand plays nothing, and clearing wasUsing means no throw fires when the
        // charge ends.
        if (usingTrident && PunchyAnimationManager.isHandBlacklisted(client, usedHand)) {
            if (wasUsing) {
                activeClip = null;
                PunchyAnimationManager.clearSourceHand();
            }
            wasUsing = false;
            return;
        }

        // While an equip animation runs, charging is ignored unless the equip can be aborted; this
        // return also skips the wasUsing update at the end.
        if (usingTrident && HandEquipStateMachine.isEquipInProgress() && !HandEquipStateMachine.abortEquipForAction(client, usedHand)) {
            return;
        }

        if (usingTrident) {
            lastRecentActionPlayerTick = client.f_91074_.f_19797_;
            // Example: values of 100 and 89 give 100 - (89 + 1) = 10, the minimum
            // THROW_MIN_CHARGE_TICKS accepts.
            lastUseTicks = usingStack.m_41779_() - (client.f_91074_.m_21212_() + 1);
            lastTridentStack = usingStack.m_41777_();
            lastPreferredOption = PunchyTuningConfig.getMixPreferredOptionForStack(usingStack);
            // If the lookup fails, both flags are set false, so playThrow falls through to the
            // plain throw clip.
            try {
                if (client.f_91073_ != null) {
                    lastWasRiptide = EnchantmentHelper.m_44843_(Enchantments.f_44957_, usingStack) > 0;
                    lastWasLoyalty = EnchantmentHelper.m_44843_(Enchantments.f_44955_, usingStack) > 0;
                }
            } catch (Throwable ignored) {
                lastWasRiptide = false;
                lastWasLoyalty = false;
            }

            // Switching hands mid-charge stops the old clip and requests a rendered sync before
            // the new hand's clip starts below.
            if (wasUsing && lastUsedHand != null && lastUsedHand != usedHand) {
                PunchyAnimationManager.POSE_HANDLER.setLooping(false);
                PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
                activeClip = null;
                PunchyAnimationManager.clearSourceHand();
                HandEquipStateMachine.requestRenderedSync();
            }

            if (!wasUsing || lastUsedHand != usedHand) {
                chargedHotbarSlot = usedHand == InteractionHand.MAIN_HAND
                        ? client.f_91074_.m_150109_().f_35977_ : -1;
            }

            // Restarts the use clip on a new charge or a hand change, or when the pose handler has
            // stopped or no clip was recorded.
            if (!wasUsing || lastUsedHand != usedHand
                    || !PunchyAnimationManager.POSE_HANDLER.isPlaying() || activeClip == null) {
                lastHand = client.f_91074_.m_7655_();
                playUse(client, lastHand);
            }
        } else if (wasUsing) {
            boolean releasedUseKey = !useDown;
            // Off-hand charges, or charges without a recorded slot, always pass this check.
            boolean sameMainHandSlot = lastHand != InteractionHand.MAIN_HAND || chargedHotbarSlot < 0
                    || client.f_91074_.m_150109_().f_35977_ == chargedHotbarSlot;
            boolean cancelledByHotbarSwap = lastHand == InteractionHand.MAIN_HAND && chargedHotbarSlot >= 0
                    && client.f_91074_.m_150109_().f_35977_ != chargedHotbarSlot;

            // A throw needs the key released, the same main-hand slot still selected and enough
            // charge; otherwise the pose is stopped.
            if (releasedUseKey && sameMainHandSlot && lastUseTicks >= THROW_MIN_CHARGE_TICKS) {
                playThrow(client, lastHand, lastTridentStack);
                lastRecentActionPlayerTick = client.f_91074_.f_19797_;
            } else {
                PunchyAnimationManager.POSE_HANDLER.setLooping(false);
                PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
                if (cancelledByHotbarSwap) {
                    // A slot swap drops the recent-action block so the equip cycle for the new
                    // item can play at once.
                    lastRecentActionPlayerTick = -1;
                    HandEquipStateMachine.triggerImmediateEquipCycle(client, lastHand);
                }
            }
            // Charge bookkeeping is cleared on every release path so the next charge starts fresh.
            activeClip = null;
            PunchyAnimationManager.clearSourceHand();
            lastUseTicks = 0;
            lastUsedHand = null;
            lastPreferredOption = null;
            chargedHotbarSlot = -1;
            lastTridentStack = ItemStack.f_41583_;
        }

        // Runs every tick until the trident returns, the wait times out, or a swap cancels it.
        if (waitingLoyaltyReturn) {
            if (shouldCancelLoyaltyThrowOnEquipSwap(client)) {
                cancelLoyaltyThrowForEquipSwap();
            }
            monitorLoyaltyReturn(client);
        }

        wasUsing = usingTrident;
        lastUsedHand = usingTrident ? usedHand : null;
    }

    /**
     * Resolves the use clip from per-item config and falls back to the handed default with the
     * preferred option. It returns without playing if no clip resolves. Playback is queued through
     * AnimationIntentCoordinator. The clip loops unless it holds its last frame, and activeClip is
     * set inside the queued action, not here.
     */
    private void playUse(Minecraft client, InteractionHand hand) {
        ItemStack stack = client.f_91074_.m_21211_();
        PunchyTuningConfig.CustomAnimationEntry entry = CustomAnimationResolver.findEntry(
                stack, "use_trident");
        CustomAnimationResolver.ClipLookup lookup = CustomAnimationResolver.resolveNamedOrTypeFallback(
                stack, "use_trident", entry, client, hand);
        AnimationClip clip = lookup.clip();
        if (clip == null) {
            clip = PunchyAnimationManager.resolveHandedClip("use_trident", client, hand, lastPreferredOption);
        }

        if (clip == null) {
            return;
        }

        AnimationClip requestedClip = clip;
        PunchyTuningConfig.CustomAnimationEntry playbackEntry = lookup.entry();
        // A dual-handed clip passes a null arm instead of the use arm.
        boolean dualHanded = PunchyAnimationManager.isDualHandedActive(client, clip, 0f);
        HumanoidArm arm = dualHanded ? null : PunchyAnimationManager.getUseArm(client, hand);
        boolean hold = clip.isHoldOnLastFrame();
        float speedMultiplier = PunchyAnimationManager.clipSpeedMultiplier(clip);
        AnimationIntentCoordinator.request(
                AnimationIntentCoordinator.Source.TWO_HANDED_USE,
                () -> {
            PunchyAnimationManager.setSourceHand(client, hand);
            PunchyAnimationManager.POSE_HANDLER.setActiveArm(arm);
            PunchyAnimationManager.POSE_HANDLER.setLooping(!hold);
            CustomAnimationResolver.playConfiguredClip(
                    requestedClip, playbackEntry, speedMultiplier, true, hold);
            rememberMovementFlags(requestedClip, playbackEntry, hand, dualHanded);
            activeClip = requestedClip;
        });
    }

    /**
     * Tries riptide first, then loyalty, then the generic throw from config, then the handed
     * default, and the first non-null clip wins. A loyalty config entry is kept even when its clip
     * falls back to the generic throw. The tick and hotbar slot for return tracking are captured
     * here, before the queued action runs.
     */
    private void playThrow(Minecraft client, InteractionHand hand, ItemStack cachedStack) {
        ItemStack stack = cachedStack != null && !cachedStack.m_41619_()
                ? cachedStack : client.f_91074_.m_21120_(hand);
        AnimationClip clip = null;
        PunchyTuningConfig.CustomAnimationEntry selectedEntry = null;
        if (lastWasRiptide) {
            clip = PunchyAnimationManager.resolveHandedClip("use_trident_throw_riptide", client, hand, lastPreferredOption);
        } else if (lastWasLoyalty) {
            PunchyTuningConfig.CustomAnimationEntry entry = CustomAnimationResolver.findEntry(
                    stack, "use_trident_throw_loyalty");
            CustomAnimationResolver.ClipLookup lookup = CustomAnimationResolver.resolveNamedOrTypeFallback(
                    stack, "use_trident_throw_loyalty", entry, client, hand);
            clip = lookup.clip();
            selectedEntry = lookup.entry();
        }

        if (clip == null) {
            PunchyTuningConfig.CustomAnimationEntry entry = CustomAnimationResolver.findEntry(
                    stack, "use_trident_throw");
            CustomAnimationResolver.ClipLookup lookup = CustomAnimationResolver.resolveNamedOrTypeFallback(
                    stack, "use_trident_throw", entry, client, hand);
            clip = lookup.clip();
            if (selectedEntry == null) {
                selectedEntry = lookup.entry();
            }
        }

        if (clip == null) {
            clip = PunchyAnimationManager.resolveHandedClip("use_trident_throw", client, hand, lastPreferredOption);
        }

        if (clip == null) {
            return;
        }

        AnimationClip requestedClip = clip;
        PunchyTuningConfig.CustomAnimationEntry playbackEntry = selectedEntry;
        boolean dualHanded = PunchyAnimationManager.isDualHandedActive(client, clip, 0f);
        HumanoidArm arm = dualHanded ? null : PunchyAnimationManager.getUseArm(client, hand);
        float speedMultiplier = PunchyAnimationManager.clipSpeedMultiplier(clip);
        // Riptide takes precedence, so a stack with both enchantments is treated as riptide and
        // never waits for a return.
        boolean loyaltyThrow = lastWasLoyalty && !lastWasRiptide;
        boolean interruptibleThrow = loyaltyThrow || lastWasRiptide;
        int playerTick = client.f_91074_ != null ? client.f_91074_.f_19797_ : -1;
        int hotbarSlot = client.f_91074_ != null ? client.f_91074_.m_150109_().f_35977_ : -1;
        AnimationIntentCoordinator.request(
                AnimationIntentCoordinator.Source.TWO_HANDED_USE,
                () -> {
            PunchyAnimationManager.setSourceHand(client, hand);
            PunchyAnimationManager.POSE_HANDLER.setActiveArm(arm);
            PunchyAnimationManager.POSE_HANDLER.setLooping(false);
            CustomAnimationResolver.playConfiguredClip(
                    requestedClip, playbackEntry, speedMultiplier, true, false);
            rememberMovementFlags(requestedClip, playbackEntry, hand, dualHanded);
            interruptibleThrowClip = interruptibleThrow ? requestedClip : null;
            if (loyaltyThrow) {
                waitingLoyaltyReturn = true;
                loyaltyHandBecameEmpty = false;
                loyaltyThrowStartTick = playerTick;
                loyaltyThrowStartHotbarSlot = hotbarSlot;
                loyaltyReturnHand = hand;
            } else {
                waitingLoyaltyReturn = false;
                loyaltyHandBecameEmpty = false;
                loyaltyThrowStartTick = -1;
                loyaltyThrowStartHotbarSlot = -1;
            }
        });
    }

    private static void rememberMovementFlags(AnimationClip clip,
            PunchyTuningConfig.CustomAnimationEntry entry, InteractionHand hand, boolean dualHanded) {
        movementClip = clip;
        movementFlags = entry == null ? null : entry.customFlags;
        movementHand = hand;
        movementDualHanded = dualHanded;
    }

    /**
     * Returns the remembered flags only for the exact clip last played. A single-handed clip also
     * needs the queried arm to be the use arm of the remembered hand. A dual-handed clip, whether
     * it was so when played or is so at the pose handler's current time, matches any non-null arm.
     */
    public static PunchyTuningConfig.CustomFlags getMovementFlagsForClip(AnimationClip clip, HumanoidArm arm) {
        if (clip == null || clip != movementClip || arm == null || movementFlags == null) {
            return null;
        }
        if (!movementDualHanded && !PunchyAnimationManager.isDualHandedActive(
                clip, PunchyAnimationManager.POSE_HANDLER.getCurrentTime())) {
            Minecraft client = Minecraft.m_91087_();
            return client.f_91074_ == null || movementHand == null
                    ? null
                    : PunchyAnimationManager.getUseArm(client, movementHand) == arm ? movementFlags : null;
        }
        return movementFlags;
    }

    /**
     * Works in two phases: it first waits for the throwing hand to go empty, then for a trident to
     * reappear there. When the trident reappears, it stops a throw clip that is still running and
     * triggers a pickup equip cycle. Nothing advances while the player is using an item.
     */
    private void monitorLoyaltyReturn(Minecraft client) {
        if (client == null || client.f_91074_ == null) {
            clearLoyaltyReturnTracking();
            return;
        }

        if (client.f_91074_.m_6117_()) {
            return;
        }

        int nowTick = client.f_91074_.f_19797_;
        // Gives up after 200 player ticks, so a trident that never returns does not keep tracking
        // alive.
        if (loyaltyThrowStartTick >= 0 && nowTick - loyaltyThrowStartTick > 200) {
            clearLoyaltyReturnTracking();
            return;
        }

        ItemStack stack = client.f_91074_.m_21120_(loyaltyReturnHand);
        boolean handEmpty = stack == null || stack.m_41619_();

        if (!loyaltyHandBecameEmpty) {
            if (handEmpty) {
                loyaltyHandBecameEmpty = true;
            }
            return;
        }

        if (!handEmpty && stack.m_41720_() instanceof TridentItem) {
            AnimationClip current = PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
            if (isThrowClip(current)) {
                PunchyAnimationManager.POSE_HANDLER.setLooping(false);
                PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
            }
            PunchyAnimationManager.clearSourceHand();
            activeClip = null;
            lastRecentActionPlayerTick = -1;
            HandEquipStateMachine.triggerPickupEquipCycle(client, loyaltyReturnHand);
            clearLoyaltyReturnTracking();
        }
    }

    private void clearLoyaltyReturnTracking() {
        waitingLoyaltyReturn = false;
        loyaltyHandBecameEmpty = false;
        loyaltyThrowStartTick = -1;
        loyaltyThrowStartHotbarSlot = -1;
    }

    /**
     * Cancels only after the hand has gone empty. A non-trident item appearing in that hand, or a
     * main-hand slot different from the one at throw time, ends the wait.
     */
    private boolean shouldCancelLoyaltyThrowOnEquipSwap(Minecraft client) {
        if (client == null || client.f_91074_ == null || !waitingLoyaltyReturn) {
            return false;
        }

        ItemStack handStack = client.f_91074_.m_21120_(loyaltyReturnHand);
        boolean handEmpty = handStack == null || handStack.m_41619_();

        if (!loyaltyHandBecameEmpty) {
            return false;
        }

        if (!handEmpty && !(handStack.m_41720_() instanceof TridentItem)) {
            return true;
        }

        if (loyaltyReturnHand == InteractionHand.MAIN_HAND && loyaltyThrowStartHotbarSlot >= 0) {
            int selectedNow = client.f_91074_.m_150109_().f_35977_;
            if (selectedNow != loyaltyThrowStartHotbarSlot) {
                return true;
            }
        }

        return false;
    }

    private void cancelLoyaltyThrowForEquipSwap() {
        AnimationClip current = PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
        if (isThrowClip(current)) {
            PunchyAnimationManager.POSE_HANDLER.setLooping(false);
            PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
        }

        PunchyAnimationManager.clearSourceHand();
        activeClip = null;
        lastRecentActionPlayerTick = -1;
        clearLoyaltyReturnTracking();
    }

    private static boolean isThrowClip(AnimationClip clip) {
        return PunchyAnimationManager.isClipNamed(clip, "use_trident_throw")
                || PunchyAnimationManager.isClipNamed(clip, "use_trident_throw_loyalty")
                || PunchyAnimationManager.isClipNamed(clip, "use_trident_throw_riptide");
    }

    /**
     * True for RECENT_ACTION_BLOCK_TICKS ticks after a use or throw, inclusive; e.g. an action at
     * tick 100 blocks through tick 112. A current tick below the stored one returns false.
     */
    public static boolean isRecentActionBlockingEquip(Minecraft client) {
        if (client == null || client.f_91074_ == null || lastRecentActionPlayerTick < 0) {
            return false;
        }
        int now = client.f_91074_.f_19797_;
        return now >= lastRecentActionPlayerTick && (now - lastRecentActionPlayerTick) <= RECENT_ACTION_BLOCK_TICKS;
    }

    /**
     * Also drops the loyalty tracking of the last constructed instance, if there is one.
     */
    public static void clearRecentActionEquipBlock() {
        lastRecentActionPlayerTick = -1;
        interruptibleThrowClip = null;
        if (instance != null) {
            instance.clearLoyaltyReturnTracking();
        }
    }

    /**
     * Compares by identity, so only the clip object stored by the last riptide or loyalty throw
     * matches.
     */
    public static boolean isInterruptibleThrowClip(AnimationClip clip) {
        return clip != null && clip == interruptibleThrowClip;
    }
}
