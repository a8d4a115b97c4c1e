package punchy.client.state;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.util.ItemStackCompat;

/**
 * Plays the equip clip on a hand whose held item changed, and tells the others when one is running.
 *
 * <p>Each hand remembers the stack it shows. A held stack that differs from it (another item or
 * other tags) starts an equip cycle, unless a trident action or a rendered sync holds it back.</p>
 */
public class HandEquipStateMachine {
    /** Ticks vanilla's own lower-and-raise takes when no equip clip plays. */
    private static final int VANILLA_HAND_OUT_TICKS = 6;

    /** The stack each hand shows, by hand ordinal. */
    private static final ItemStack[] shown = {ItemStack.f_41583_, ItemStack.f_41583_};
    /** Ticks left for which vanilla draws each hand's item change. */
    private static final int[] vanillaHandOutTicks = new int[2];
    private static AnimationClip equipClip;
    private static InteractionHand equipHand;
    private static boolean renderedSyncRequested;

    /** Starts a cycle for each hand whose item changed since last tick. */
    public void tick(Minecraft client) {
        if (client == null || client.f_91074_ == null) {
            return;
        }
        boolean blocked = renderedSyncRequested || TridentStateMachine.isRecentActionBlockingEquip(client);
        renderedSyncRequested = false;
        for (InteractionHand hand : InteractionHand.values()) {
            int i = hand.ordinal();
            if (vanillaHandOutTicks[i] > 0) {
                vanillaHandOutTicks[i]--;
            }
            ItemStack held = client.f_91074_.m_21120_(hand);
            if (ItemStackCompat.isSameItemSameComponents(shown[i], held)) {
                continue;
            }
            if (blocked) {
                shown[i] = held;
            } else {
                startCycle(client, hand, equipClipFor(client, hand));
            }
        }
    }

    private static AnimationClip equipClipFor(Minecraft client, InteractionHand hand) {
        return PunchyAnimationManager.resolveHandedClip("equip", client, hand);
    }

    /** Plays the clip for the hand's arm, or hands the change to vanilla when there is none. */
    private static void startCycle(Minecraft client, InteractionHand hand, AnimationClip clip) {
        shown[hand.ordinal()] = client.f_91074_.m_21120_(hand);
        if (clip == null) {
            vanillaHandOutTicks[hand.ordinal()] = VANILLA_HAND_OUT_TICKS;
            return;
        }
        PunchyAnimationManager.setSourceHand(client, hand);
        PunchyAnimationManager.POSE_HANDLER.setActiveArm(PunchyAnimationManager.getUseArm(client, hand));
        PunchyAnimationManager.POSE_HANDLER.setLooping(false);
        PunchyAnimationManager.POSE_HANDLER.play(clip, PunchyAnimationManager.clipSpeedMultiplier(clip), false, false);
        equipClip = clip;
        equipHand = hand;
    }

    /** The equip clip is still current and playing. */
    public static boolean isEquipInProgress() {
        return equipClip != null && PunchyAnimationManager.POSE_HANDLER.getCurrentClip() == equipClip
                && PunchyAnimationManager.POSE_HANDLER.isPlaying();
    }

    public static boolean isMainHandEquipCycleInProgress() {
        return isEquipInProgress() && equipHand == InteractionHand.MAIN_HAND;
    }

    public static boolean isOffhandEquipTransitionActive() {
        return isEquipInProgress() && equipHand == InteractionHand.OFF_HAND;
    }

    /**
     * Blends the equip clip out so an action can take over, and takes the hand's held stack as
     * shown. False only without a client player.
     */
    public static boolean abortEquipForAction(Minecraft client, InteractionHand hand) {
        if (client == null || client.f_91074_ == null) {
            return false;
        }
        if (equipClip != null && PunchyAnimationManager.POSE_HANDLER.getCurrentClip() == equipClip) {
            PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
        }
        equipClip = null;
        shown[hand.ordinal()] = client.f_91074_.m_21120_(hand);
        return true;
    }

    /** The next tick takes the held stacks as shown without a cycle. */
    public static void requestRenderedSync() {
        renderedSyncRequested = true;
    }

    public static void triggerImmediateEquipCycle(Minecraft client, InteractionHand hand) {
        startCycle(client, hand, equipClipFor(client, hand));
    }

    /** The {@code pickup} clip, else {@code equip}. */
    public static void triggerPickupEquipCycle(Minecraft client, InteractionHand hand) {
        AnimationClip pickup = PunchyAnimationManager.resolveHandedClip("pickup", client, hand);
        startCycle(client, hand, pickup != null ? pickup : equipClipFor(client, hand));
    }

    /** True for the ticks of vanilla's lower-and-raise after the hand's item changed with no equip clip. */
    public static boolean shouldAllowVanillaHandOut(InteractionHand hand) {
        return vanillaHandOutTicks[hand.ordinal()] > 0;
    }
}
