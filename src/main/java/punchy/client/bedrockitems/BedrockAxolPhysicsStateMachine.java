/*
 * Turns the player's view rotation into per-arm sway: each tick the change in yaw and pitch since
 * the previous tick is negated, halved and fed into one spring for yaw and one for pitch. getPose
 * reads both springs, interpolated between ticks. tick must run once per client tick.
 */
package punchy.client.bedrockitems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;

/** Sway of slime bones: a spring per arm that lags behind the player's turning. */
public final class BedrockAxolPhysicsStateMachine {
    /** Degrees of sway pushed per degree turned in a tick. */
    private static final float GAIN = 0.5f;
    private final DampedArmSpring yaw = new DampedArmSpring();
    private final DampedArmSpring pitch = new DampedArmSpring();
    private float lastYRot;
    private float lastXRot;
    private boolean hasLast;

    public record FeedbackPose(float yawDegrees, float pitchDegrees) {
    }

    public void tick(Minecraft client) {
        LocalPlayer player = client.f_91074_;
        if (player == null) {
            // Dropping the stored rotation makes the first tick with a player push zero force,
            // instead of one large jump across the gap.
            hasLast = false;
            return;
        }
        float turnY = hasLast ? player.m_146908_() - lastYRot : 0;
        float turnX = hasLast ? player.m_146909_() - lastXRot : 0;
        lastYRot = player.m_146908_();
        lastXRot = player.m_146909_();
        hasLast = true;
        for (HumanoidArm arm : HumanoidArm.values()) {
            // Both arms get the same force. For example, yaw rising 10 degrees in one tick pushes
            // -5 into each arm's yaw spring.
            yaw.step(arm, -turnY * GAIN);
            pitch.step(arm, -turnX * GAIN);
        }
    }

    public FeedbackPose getPose(HumanoidArm arm, float partialTicks) {
        return new FeedbackPose(yaw.get(arm, partialTicks), pitch.get(arm, partialTicks));
    }
}
