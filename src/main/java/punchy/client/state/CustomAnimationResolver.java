package punchy.client.state;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.config.PunchyTuningConfig;

/**
 * Picks the clip for an animation type from the tuning's {@code custom_animations} entries and plays it.
 */
public final class CustomAnimationResolver {

    /** The resolved clip (null when none) and the tuning entry that applies to it (null when none). */
    public record ClipLookup(AnimationClip clip, PunchyTuningConfig.CustomAnimationEntry entry) {
    }

    private CustomAnimationResolver() {
    }

    /** The first entry of that type whose items match the stack, or null. */
    public static PunchyTuningConfig.CustomAnimationEntry findEntry(ItemStack stack, String type) {
        for (PunchyTuningConfig.CustomAnimationEntry entry : PunchyTuningConfig.getCustomAnimations()) {
            if (type.equals(entry.type) && entry.matches(stack)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The entry's named clip when it resolves, else the type's handed clip (with the stack's
     * preferred option). The entry is kept either way, so its speed and flags still apply.
     */
    public static ClipLookup resolveNamedOrTypeFallback(ItemStack stack, String type,
            PunchyTuningConfig.CustomAnimationEntry entry, Minecraft client, InteractionHand hand) {
        AnimationClip clip = entry == null || entry.clip == null ? null : PunchyAnimationManager.resolveCustomClip(entry.clip);
        if (clip == null) {
            clip = PunchyAnimationManager.resolveHandedClip(type, client, hand,
                    PunchyTuningConfig.getMixPreferredOptionForStack(stack));
        }
        return new ClipLookup(clip, entry);
    }

    /** Plays the clip on the pose handler with the entry's speed on top of {@code speed}. */
    public static void playConfiguredClip(AnimationClip clip, PunchyTuningConfig.CustomAnimationEntry entry,
            float speed, boolean skipBlendIn, boolean hold) {
        float entrySpeed = entry == null ? 1.0f : entry.speed;
        PunchyAnimationManager.POSE_HANDLER.play(clip, speed * entrySpeed, skipBlendIn, hold);
    }

    /** True while the arms rest in the idle pose: nothing plays and nothing blends out. */
    public static boolean shouldSkipBlendInOnIdlePose() {
        return !PunchyAnimationManager.POSE_HANDLER.isPlaying()
                && !PunchyAnimationManager.POSE_HANDLER.isBlendOutActive();
    }
}
