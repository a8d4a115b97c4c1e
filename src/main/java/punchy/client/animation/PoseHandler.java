package punchy.client.animation;

import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import punchy.client.animation.data.AnimationClip;

/**
 * Plays one clip at a time on the arm bones (right_arm, left_arm), one 1/20 s step per tick, with a
 * short linear blend into the clip and out of it.
 */
public class PoseHandler {
    private static final int BLEND_TICKS = 3;
    private static final float TICK_SECONDS = 0.05f;

    private AnimationClip clip;
    private float time;
    private float previousTime;
    private float speed = 1f;
    private boolean playing;
    private boolean hold;
    private boolean looping;
    private boolean paused;
    private boolean frozen;
    private boolean stopAfterCurrent;
    private boolean blendOut;
    /** Blend progress in ticks, 0..BLEND_TICKS; from is the pose blended away from (null = rest). */
    private int blendTicks;
    private int previousBlendTicks;
    private final ExternalPose[] from = new ExternalPose[2];
    private HumanoidArm activeArm;
    private boolean suppressArmTracks;
    private boolean ignoreDualHanded;
    private float loopSpeed = 1f;
    private float loopSpeedStep;
    private AnimationClip hideOffhandClip;
    private boolean offhandHidden;

    /** Starts the clip from its beginning, blending in from rest unless skipBlendIn. */
    public void play(AnimationClip clip, float speed, boolean skipBlendIn, boolean hold) {
        start(clip, speed, hold, skipBlendIn ? BLEND_TICKS : 0);
        from[0] = null;
        from[1] = null;
    }

    /** Starts the clip from its beginning, blending in from the arm pose showing now. */
    public void playWithBlendFromCurrentDynamic(AnimationClip clip, float speed, boolean hold) {
        ExternalPose right = getArmPose(HumanoidArm.RIGHT, 1f);
        ExternalPose left = getArmPose(HumanoidArm.LEFT, 1f);
        start(clip, speed, hold, 0);
        from[0] = right;
        from[1] = left;
    }

    private void start(AnimationClip clip, float speed, boolean hold, int blend) {
        this.clip = clip;
        this.speed = speed;
        this.hold = hold;
        time = 0f;
        previousTime = 0f;
        playing = true;
        blendOut = false;
        stopAfterCurrent = false;
        offhandHidden = false;
        blendTicks = blend;
        previousBlendTicks = blend;
    }

    /** Stops playback now and blends the last pose out to rest over the blend ticks. */
    public void stopImmediateWithBlendOut() {
        from[0] = getArmPose(HumanoidArm.RIGHT, 1f);
        from[1] = getArmPose(HumanoidArm.LEFT, 1f);
        playing = false;
        blendOut = true;
        blendTicks = 0;
        previousBlendTicks = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isBlendOutActive() {
        return blendOut;
    }

    /** The playing clip, or the stopped one until its blend-out ends. */
    public AnimationClip getCurrentClip() {
        return clip;
    }

    /** Clip time in seconds. */
    public float getCurrentTime() {
        return time;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Paused: time stands still while the clip keeps playing. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Frozen: nothing advances, neither time nor blends. */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /** Only this arm's track poses; null poses both. */
    public void setActiveArm(HumanoidArm arm) {
        this.activeArm = arm;
    }

    /** While set, getArmPose answers null for both arms. */
    public void setSuppressArmTracks(boolean suppress) {
        this.suppressArmTracks = suppress;
    }

    /** While set, a clip's dual_handed effect does not pose the inactive arm. */
    public void setIgnoreDualHanded(boolean ignore) {
        this.ignoreDualHanded = ignore;
    }

    /** The playback speed is also multiplied by speed, which grows by stepPerLoop at each wrap. */
    public void setLoopSpeedParams(float speed, float stepPerLoop) {
        this.loopSpeed = speed;
        this.loopSpeedStep = stepPerLoop;
    }

    /** A held clip may then finish at its end. */
    public void releaseHold() {
        hold = false;
    }

    /** A looping clip finishes at the end of this pass instead of wrapping. */
    public void requestStopAfterCurrent() {
        stopAfterCurrent = true;
    }

    /** When this clip finishes naturally, isOffhandHidden turns true until the next play. */
    public void hideOffhandIfEmptyAfterNaturalFinish(AnimationClip clip) {
        hideOffhandClip = clip;
    }

    public boolean isOffhandHidden() {
        return offhandHidden;
    }

    /**
     * One 1/20 s step. At the clip's end a looping clip wraps, a held one stays on its last frame,
     * any other finishes and blends out.
     */
    public void tick() {
        previousTime = time;
        previousBlendTicks = blendTicks;
        if (frozen || (!playing && !blendOut)) {
            return;
        }
        blendTicks = Math.min(BLEND_TICKS, blendTicks + 1);
        if (blendOut) {
            if (blendTicks == BLEND_TICKS) {
                blendOut = false;
                clip = null;
            }
            return;
        }
        if (paused) {
            return;
        }
        time += TICK_SECONDS * speed * loopSpeed;
        float length = clip.getLength();
        // The small margin absorbs float drift, so a 1.0 s clip ends on exactly the 20th tick.
        if (time < length - 1e-4f) {
            return;
        }
        if (looping && !stopAfterCurrent) {
            time = length > 0f ? Math.max(0f, (time - length) % length) : 0f;
            loopSpeed += loopSpeedStep;
        } else if (hold) {
            time = length;
        } else {
            time = length;
            stopImmediateWithBlendOut();
            offhandHidden = clip == hideOffhandClip;
        }
    }

    /** The clip's pose of one bone at a time, position in blocks (pixels / 16); null when the clip lacks the bone. */
    public ExternalPose sampleClipPose(AnimationClip clip, String bone, float time) {
        if (!clip.hasBone(bone)) {
            return null;
        }
        Vector3f position = clip.samplePosition(bone, time);
        Vector3f rotation = clip.sampleRotation(bone, time);
        Vector3f scale = clip.sampleScale(bone, time);
        return new ExternalPose(position != null ? position.div(16f) : new Vector3f(),
                rotation != null ? rotation : new Vector3f(),
                scale != null ? scale : new Vector3f(1f), null);
    }

    /**
     * The arm pose to draw now, interpolated between the last two ticks and blended in or out; null
     * when nothing acts on the arm.
     */
    public ExternalPose getArmPose(HumanoidArm arm, float partialTicks) {
        if (suppressArmTracks || arm == null || (!playing && !blendOut)) {
            return null;
        }
        ExternalPose start = from[arm == HumanoidArm.RIGHT ? 0 : 1];
        float weight = (previousBlendTicks + (blendTicks - previousBlendTicks) * partialTicks) / BLEND_TICKS;
        if (blendOut) {
            return blend(start, null, weight);
        }
        boolean dualHanded = !ignoreDualHanded && clip.isEffectActive("dual_handed", time);
        if (activeArm != null && activeArm != arm && !dualHanded) {
            return null;
        }
        float end = time;
        float length = clip.getLength();
        // A wrapped clock is unrolled by one length before interpolating.
        if (end < previousTime) {
            end += length;
        }
        float sampleTime = previousTime + (end - previousTime) * partialTicks;
        if (length > 0f && sampleTime > length) {
            sampleTime -= length;
        }
        String bone = arm == HumanoidArm.RIGHT ? "right_arm" : "left_arm";
        return blend(start, sampleClipPose(clip, bone, sampleTime), weight);
    }

    /** Linear blend from a to b by weight; null stands for the rest pose, and two nulls give null. */
    private static ExternalPose blend(ExternalPose a, ExternalPose b, float weight) {
        if (a == null && b == null) {
            return null;
        }
        ExternalPose rest = new ExternalPose(new Vector3f(), new Vector3f(), new Vector3f(1f), null);
        a = a != null ? a : rest;
        b = b != null ? b : rest;
        return new ExternalPose(new Vector3f(a.position).lerp(b.position, weight),
                new Vector3f(a.rotationDegrees).lerp(b.rotationDegrees, weight),
                new Vector3f(a.scale).lerp(b.scale, weight), null);
    }

    /** A bone pose (position in blocks, rotation in degrees, scale default 1), or a whole legacy matrix when set. */
    public record ExternalPose(Vector3f position, Vector3f rotationDegrees, Vector3f scale, Matrix4f legacyTransform) {
        public boolean isLegacy() {
            return legacyTransform != null;
        }
    }
}
