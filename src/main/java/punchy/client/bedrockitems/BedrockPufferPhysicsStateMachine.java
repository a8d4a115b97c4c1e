package punchy.client.bedrockitems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;

/** Squash of slime bones: a spring per arm driven by the player's vertical motion. */
public final class BedrockPufferPhysicsStateMachine {
    /** Squash pushed per block moved up or down in a tick. */
    private static final float GAIN = 0.25f;
    private final DampedArmSpring squash = new DampedArmSpring();
    private double lastY;
    private boolean hasLast;

    /** squash: stretch along y (negative flattens). */
    public record FeedbackPose(float squash) {
    }

    public void tick(Minecraft client) {
        LocalPlayer player = client.f_91074_;
        if (player == null) {
            hasLast = false;
            return;
        }
        float climb = hasLast ? (float) (player.m_20186_() - lastY) : 0;
        lastY = player.m_20186_();
        hasLast = true;
        for (HumanoidArm arm : HumanoidArm.values()) {
            // Rising leaves the bone behind (flattened), falling stretches it.
            squash.step(arm, -climb * GAIN);
        }
    }

    public FeedbackPose getPose(HumanoidArm arm, float partialTicks) {
        return new FeedbackPose(squash.get(arm, partialTicks));
    }
}
