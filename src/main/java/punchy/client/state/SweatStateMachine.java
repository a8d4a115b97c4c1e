/*
 * Drives a shared animation state for the client, one tick at a time: a fade-in over FADE_TICKS
 * ticks, then a looping four-stage frame cycle, and a matching fade-out. All fields are static, so
 * every instance shares one state and the static getters read whatever the last tick() wrote. The
 * effect starts from the biome check in isInDesert or from startWet. The wet path takes priority
 * over the biome path until stopWet or a config disable calls reset.
 */
package punchy.client.state;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import punchy.config.PunchyConfig;
import punchy.util.ResourceLocationCompat;

public final class SweatStateMachine {

    /**
     * Biomes carrying this tag count as desert; isInDesert falls back to a name match when the tag
     * check fails.
     */
    private static final TagKey<Biome> DESERT_BIOME_TAG = TagKey.m_203882_(Registries.f_256952_, ResourceLocationCompat.fromNamespaceAndPath("minecraft", "is_desert"));

    private static final int STAGE_COUNT = 4;
    /**
     * Each stage shows for STAGE_TICKS ticks, so one full cycle of STAGE_COUNT stages lasts 20
     * ticks.
     */
    private static final int STAGE_TICKS = 5;
    private static final int FADE_TICKS = 40;

    /**
     * 0 means nothing to show; it is 1 while fading in or holding a static frame, and runs 1 to
     * STAGE_COUNT while animating.
     */
    private static int stage = 0;
    private static float stageProgress = 0.0f;
    private static float fadeAlpha = 0.0f;
    private static boolean active = false;
    private static boolean fadingOut = false;
    private static boolean wetActive = false;
    private static boolean wetAnimate = false;
    private static int fadeTicks = 0;
    private static int fadeOutTicks = 0;
    private static int ticks = 0;
    private static boolean suppressInWater = false;

    public void tick(Minecraft client) {
        if (client == null || client.f_91074_ == null) {
            return;
        }

        if (!PunchyConfig.enableSweat()) {
            reset();
            return;
        }

        // Recomputed every tick and read only by getFadeAlpha, so the fade timers keep running
        // while the output is hidden.
        suppressInWater = client.f_91074_.m_204029_(FluidTags.f_13131_);

        // The wet path returns before the biome check, so leaving the desert cannot fade it out;
        // only stopWet or reset ends it.
        if (wetActive) {
            if (fadeTicks < FADE_TICKS) {
                fadeTicks++;
                fadeAlpha = Mth.m_14036_(fadeTicks / (float) FADE_TICKS, 0f, 1f);
                stage = 1;
                stageProgress = 0f;
                return;
            }

            fadeAlpha = 1f;

            if (wetAnimate) {
                ticks++;
                // Example: ticks 12 gives frame (12/5)%4 = 2, so stage 3, with progress (12%5)/5 =
                // 0.4.
                int frame = (ticks / STAGE_TICKS) % STAGE_COUNT;
                stage = frame + 1;
                stageProgress = (ticks % STAGE_TICKS) / (float) STAGE_TICKS;
            } else {
                stage = 1;
                stageProgress = 0f;
            }

            return;
        }

        boolean inDesert = isInDesert(client);
        if (!inDesert) {
            if (active) {
                if (!fadingOut) {
                    fadingOut = true;
                    // The fade-out counts down from where the fade-in got to, FADE_TICKS at full alpha.
                    fadeOutTicks = fadeTicks;
                }

                // Fade-out drops one tick per call; from full alpha it takes 40 calls to reach
                // zero and one more to reach reset.
                if (fadeOutTicks > 0) {
                    fadeOutTicks--;
                    fadeAlpha = Mth.m_14036_(fadeOutTicks / (float) FADE_TICKS, 0f, 1f);
                } else {
                    reset();
                }
            }

            return;
        }

        // Re-entering the desert mid fade-out resumes the fade-in from the current alpha instead
        // of zero; e.g. alpha 0.5 gives fadeTicks 20.
        if (fadingOut) {
            fadingOut = false;
            fadeTicks = Mth.m_14045_((int) (fadeAlpha * FADE_TICKS), 0, FADE_TICKS);
        }

        // active stays true through a fade-out, so fadeTicks restarts at zero only on a fresh
        // start after reset.
        if (!active) {
            active = true;
            fadeTicks = 0;
        }

        if (fadeTicks < FADE_TICKS) {
            fadeTicks++;
            fadeAlpha = Mth.m_14036_(fadeTicks / (float) FADE_TICKS, 0f, 1f);
            stage = 1;
            stageProgress = 0f;
            return;
        }

        ticks++;
        fadeAlpha = 1f;
        int frame = (ticks / STAGE_TICKS) % STAGE_COUNT;
        stage = frame + 1;
        stageProgress = (ticks % STAGE_TICKS) / (float) STAGE_TICKS;
    }

    public static int getStage() {
        return stage;
    }

    public static float getStageProgress() {
        return stageProgress;
    }

    public static float getFadeAlpha() {
        // Only the reported value is masked; the stored alpha and timers are left as they are.
        return suppressInWater ? 0f : fadeAlpha;
    }

    /**
     * A repeat call while already wet only updates whether to animate after the fade; the fade in
     * progress is not restarted.
     */
    public static void startWet(boolean animateAfterFade) {
        if (wetActive) {
            wetAnimate = animateAfterFade;
            return;
        }

        wetActive = true;
        wetAnimate = animateAfterFade;
        active = true;
        fadingOut = false;
        fadeTicks = 0;
        fadeOutTicks = 0;
        fadeAlpha = 0f;
        ticks = 0;
        stage = 1;
        stageProgress = 0f;
    }

    public static void startWet() {
        startWet(true);
    }

    public static void stopWet() {
        if (!wetActive) {
            return;
        }

        wetActive = false;
        wetAnimate = false;
        // reset clears the biome state too, so a desert effect restarts from a zero fade on the
        // next tick.
        reset();
    }

    private static void reset() {
        ticks = 0;
        stage = 0;
        stageProgress = 0f;
        fadeAlpha = 0f;
        active = false;
        fadeTicks = 0;
        fadingOut = false;
        fadeOutTicks = 0;
        wetActive = false;
        wetAnimate = false;
        suppressInWater = false;
    }

    private static boolean isInDesert(Minecraft client) {
        Level level = client.f_91074_.m_9236_();
        if (level == null) {
            return false;
        }

        BlockPos pos = client.f_91074_.m_20183_();
        Holder<Biome> holder = level.m_204166_(pos);
        if (holder.m_203656_(DESERT_BIOME_TAG)) {
            return true;
        }

        // Fallback when the tag check fails: matches "desert" in the holder's string form,
        // lowercased with Locale.ROOT so the result does not depend on the default locale.
        String biomeName = String.valueOf(holder).toLowerCase(Locale.ROOT);
        return biomeName.contains("desert");
    }
}
