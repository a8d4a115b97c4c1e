package punchy.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;

/**
 * Per hand: whether the item's use properties are held at 0 until the use clip reaches its load
 * effect, and the use ticks at which that release (and a crossbow's mesh) started. -1 is unset.
 */
public final class UseAnimationSuppressor {
    private static final boolean[] SUPPRESSED = new boolean[2];
    private static final long[] RELEASE_TICK = {-1L, -1L};
    private static final int[] RELEASE_REMAINING = {-1, -1};
    private static final int[] MESH_REMAINING = {-1, -1};
    private static boolean forced;

    private UseAnimationSuppressor() {
    }

    public static void suppress(InteractionHand hand) {
        SUPPRESSED[hand.ordinal()] = true;
    }

    public static boolean isSuppressed(InteractionHand hand) {
        return SUPPRESSED[hand.ordinal()];
    }

    public static boolean isSuppressed() {
        return SUPPRESSED[0] || SUPPRESSED[1];
    }

    public static void clear(InteractionHand hand) {
        SUPPRESSED[hand.ordinal()] = false;
    }

    public static void force(boolean value) {
        forced = value;
    }

    public static boolean isForced() {
        return forced;
    }

    /** The release start of either hand, -1 when neither has one. */
    public static long getReleaseStartTick() {
        return Math.max(RELEASE_TICK[0], RELEASE_TICK[1]);
    }

    public static long getReleaseStartTick(InteractionHand hand) {
        return RELEASE_TICK[hand.ordinal()];
    }

    public static int getReleaseStartRemainingTicks(InteractionHand hand) {
        return RELEASE_REMAINING[hand.ordinal()];
    }

    public static int getMeshStartRemainingTicks(InteractionHand hand) {
        return MESH_REMAINING[hand.ordinal()];
    }

    public static void clearReleaseStart() {
        RELEASE_TICK[0] = RELEASE_TICK[1] = -1L;
        RELEASE_REMAINING[0] = RELEASE_REMAINING[1] = -1;
    }

    public static void clearMeshStart() {
        MESH_REMAINING[0] = MESH_REMAINING[1] = -1;
    }

    public static void clearMeshStart(InteractionHand hand) {
        MESH_REMAINING[hand.ordinal()] = -1;
    }

    /**
     * A suppressed hand in use is released once its use clip's load effect is active at the
     * elapsed use time; the game tick and remaining use ticks of that moment are recorded. A hand
     * not in use loses its suppression, and when nothing is used the recorded starts are dropped.
     */
    public static void tick(Minecraft client) {
        LocalPlayer player = client.f_91074_;
        boolean using = player != null && player.m_6117_();
        if (!using) {
            clearReleaseStart();
            clearMeshStart();
        }
        for (InteractionHand hand : InteractionHand.values()) {
            if (!isSuppressed(hand)) {
                continue;
            }
            if (!using || player.m_7655_() != hand) {
                clear(hand);
                continue;
            }
            ItemStack stack = player.m_21211_();
            boolean crossbow = stack.m_41720_() instanceof CrossbowItem;
            String name = crossbow ? "use_crossbow" : stack.m_41720_() instanceof BowItem ? "use_bow" : null;
            AnimationClip clip = name == null ? null : PunchyAnimationManager.resolveHandedClip(name, client, hand);
            if (clip == null) {
                continue;
            }
            int remaining = player.m_21212_();
            float time = (stack.m_41779_() - remaining) / 20f;
            if (clip.isEffectActive("start_mesh_animation", time)
                    || clip.isEffectActive("loadstart", time)
                    || clip.isEffectActive("load_start", time)) {
                RELEASE_TICK[hand.ordinal()] = client.f_91073_.m_46467_();
                RELEASE_REMAINING[hand.ordinal()] = remaining;
                if (crossbow) {
                    MESH_REMAINING[hand.ordinal()] = remaining;
                }
                clear(hand);
            }
        }
    }
}
