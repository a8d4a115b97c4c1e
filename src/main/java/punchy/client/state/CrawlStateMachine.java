/*
 * Plays a looping "crawl" clip on the shared swim pose handler while the player crawls, and
 * samples that clip's arm bones separately so rendering can apply them to each arm's matrix. tick
 * runs once per game tick and sends every failed condition to stopCrawlIfNeeded; otherwise it
 * starts or keeps the clip playing and advances a private arm clock only while the player moves.
 * applyToMatrix interpolates between the previous and current clock values written by tick, so it
 * has no effect until a tick has set wasCrawling and the clip.
 */
package punchy.client.state;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import punchy.client.animation.PoseHandler;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.compat.CrawlCompat;
import punchy.config.PunchyConfig;

public class CrawlStateMachine {
    private static final String CRAWL_CLIP_NAME = "crawl";

    /**
     * Separate handler used only for sampleClipPose, kept apart from SWIM_HANDLER, whose playback
     * tick configures.
     */
    private final PoseHandler swimSampler = new PoseHandler();
    private boolean wasCrawling;
    private AnimationClip crawlArmClip;
    /**
     * Arm clock in seconds, kept in [0, clip length) by the modulo in tick.
     */
    private float crawlArmTime;
    /**
     * Last tick's clock value, the start point for partial-tick interpolation.
     */
    private float previousCrawlArmTime;

    public void tick(Minecraft client) {
        if (client == null || client.f_91074_ == null) {
            stopCrawlIfNeeded();
            return;
        }

        if (!PunchyConfig.enableCrawlAnimation()) {
            stopCrawlIfNeeded();
            return;
        }

        if (!client.f_91066_.m_92176_().m_90612_()) {
            stopCrawlIfNeeded();
            return;
        }

        LocalPlayer player = client.f_91074_;
        boolean crawling = CrawlCompat.isCrawling(player);
        if (!crawling) {
            stopCrawlIfNeeded();
            return;
        }

        AnimationClip clip = PunchyAnimationManager.resolveCustomClip(CRAWL_CLIP_NAME);
        if (clip == null) {
            stopCrawlIfNeeded();
            return;
        }

        // On the first crawling tick the clock restarts at 0, so the arms begin at the clip's
        // start.
        if (!wasCrawling) {
            crawlArmTime = 0f;
            previousCrawlArmTime = 0f;
        }

        PoseHandler crawlHandler = PunchyAnimationManager.SWIM_HANDLER;
        float clipSpeedMultiplier = PunchyAnimationManager.clipSpeedMultiplier(clip);
        crawlHandler.setSuppressArmTracks(true);
        crawlArmClip = clip;
        // Copied before advancing so the two values bracket this tick; when the player stands
        // still they are equal and the arms hold.
        previousCrawlArmTime = crawlArmTime;
        // Advance the arm clock by one tick (1/20 s) only while moving.
        if (isMoving(client) && clip.getLength() > 0f) {
            // Wraps at the clip end: length 1.0, multiplier 2, time 0.95 gives 0.95 + 0.1 = 1.05,
            // then 1.05 % 1.0 = 0.05.
            crawlArmTime = (crawlArmTime + (0.05f * clipSpeedMultiplier)) % clip.getLength();
        }

        crawlHandler.setLoopSpeedParams(1.0f, 0.0f);
        crawlHandler.setIgnoreDualHanded(false);
        crawlHandler.setActiveArm(null);
        crawlHandler.setLooping(true);
        crawlHandler.setFrozen(false);
        crawlHandler.setPaused(!isMoving(client));

        // Restarts only if the handler stopped or switched clips, so a running loop is not reset
        // every tick.
        if (!crawlHandler.isPlaying() || crawlHandler.getCurrentClip() != clip) {
            crawlHandler.play(clip, clipSpeedMultiplier, false, false);
        }

        // Set last, so stopCrawlIfNeeded knows there is crawl state to undo.
        wasCrawling = true;
    }

    private void stopCrawlIfNeeded() {
        // Returns early when no crawl was active, so the per-tick calls leave the swim handler
        // alone.
        if (!wasCrawling) {
            return;
        }

        PoseHandler crawlHandler = PunchyAnimationManager.SWIM_HANDLER;
        AnimationClip current = crawlHandler.getCurrentClip();
        // Stops the handler only while it still plays a clip named crawl, leaving any other clip
        // running.
        if (current != null && PunchyAnimationManager.isClipNamed(current, CRAWL_CLIP_NAME)) {
            crawlHandler.setLooping(false);
            crawlHandler.setPaused(false);
            crawlHandler.setFrozen(false);
            crawlHandler.stopImmediateWithBlendOut();
        }

        wasCrawling = false;
        PunchyAnimationManager.SWIM_HANDLER.setSuppressArmTracks(false);
        crawlArmClip = null;
        crawlArmTime = 0f;
        previousCrawlArmTime = 0f;
    }

    public void applyToMatrix(Matrix4f matrix, float partialTicks, HumanoidArm arm) {
        if (!wasCrawling || crawlArmClip == null || matrix == null || arm == null) {
            return;
        }

        String boneName = arm == HumanoidArm.LEFT ? "left_arm" : "right_arm";
        float animationTime = interpolateLoopTime(crawlArmClip.getLength(), previousCrawlArmTime, crawlArmTime, partialTicks);
        PoseHandler.ExternalPose sampledPose = swimSampler.sampleClipPose(crawlArmClip, boneName, animationTime);
        if (sampledPose == null) {
            return;
        }

        ArmPose sampled = ArmPose.from(sampledPose);
        // Builds translate, Z, Y, X rotation, then scale, and multiplies it onto the right of the
        // given matrix.
        matrix.mul(new Matrix4f()
                .translate(sampled.position.x, sampled.position.y, sampled.position.z)
                .rotateZ(radians(sampled.rotationDegrees.z))
                .rotateY(radians(sampled.rotationDegrees.y))
                .rotateX(radians(sampled.rotationDegrees.x))
                .scale(sampled.scale));
    }

    private static float radians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    private static float interpolateLoopTime(float length, float previousTime, float currentTime, float partialTicks) {
        // A zero or negative length skips the modulo below, which would give NaN for zero.
        if (length <= 0f) {
            return currentTime;
        }
        // Handles a wrap between ticks: previous 0.95, current 0.05, length 1 makes current 1.05,
        // so at partialTicks 0.5 the lerp gives 1.0 and then 0.0, instead of running backwards
        // through the clip.
        if (currentTime < previousTime) {
            currentTime += length;
        }
        float interpolated = Mth.m_14179_(partialTicks, previousTime, currentTime);
        return interpolated % length;
    }

    private record ArmPose(Vector3f position, Vector3f rotationDegrees, Vector3f scale) {
        private static ArmPose from(PoseHandler.ExternalPose pose) {
            // New Vector3f copies keep the record independent of the pose's vectors.
            if (!pose.isLegacy()) {
                return new ArmPose(
                        new Vector3f(pose.position()),
                        new Vector3f(pose.rotationDegrees()),
                        new Vector3f(pose.scale())
                );
            }

            Matrix4f transform = pose.legacyTransform();
            // Legacy poses carry only a matrix. Rotation is taken as ZYX Euler angles in radians,
            // the order applyToMatrix applies them in, and scaled by 180/π into degrees, because
            // applyToMatrix converts back to radians.
            Vector3f rotationDegrees = transform.getUnnormalizedRotation(new Quaternionf())
                    .normalize()
                    .getEulerAnglesZYX(new Vector3f())
                    .mul(57.29578f);
            return new ArmPose(
                    transform.getTranslation(new Vector3f()),
                    rotationDegrees,
                    transform.getScale(new Vector3f())
            );
        }
    }

    private boolean isMoving(Minecraft client) {
        if (client == null || client.f_91066_ == null || client.f_91074_ == null) {
            return false;
        }

        // Moving means any of four movement keys is held, or either of two player values exceeds
        // 0.001 in magnitude.
        boolean movingKeys = client.f_91066_.f_92085_.m_90857_()
                || client.f_91066_.f_92087_.m_90857_()
                || client.f_91066_.f_92086_.m_90857_()
                || client.f_91066_.f_92088_.m_90857_();

        return movingKeys
                || Math.abs(client.f_91074_.f_20900_) > 0.001f
                || Math.abs(client.f_91074_.f_20902_) > 0.001f;
    }
}
