package punchy.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * The view-bob inputs of the frame being drawn, sampled at the start of the hand pass: the local
 * player's walk distance (negated, as vanilla's bob reads it) and bob, both at the frame time.
 */
public final class HandRenderBobContext {
    private static boolean sampled;
    private static float walkDist;
    private static float bob;

    private HandRenderBobContext() {
    }

    public static void begin() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        sampled = player != null;
        if (!sampled) {
            return;
        }
        float pt = mc.m_91296_();
        walkDist = -(player.f_19787_ + (player.f_19787_ - player.f_19867_) * pt);
        bob = Mth.m_14179_(pt, player.f_36099_, player.f_36100_);
    }

    public static void end() {
        sampled = false;
    }

    public static boolean hasBobSample() {
        return sampled;
    }

    public static float getLastWalkDist() {
        return walkDist;
    }

    public static float getLastBob() {
        return bob;
    }
}
