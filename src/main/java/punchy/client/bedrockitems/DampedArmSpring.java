package punchy.client.bedrockitems;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.HumanoidArm;

/** A small damped spring per arm, stepped once a tick; the axol and puffer machines share it. */
final class DampedArmSpring {
    private static final float STIFFNESS = 0.3f;
    private static final float DAMPING = 0.7f;
    /** Per arm: value, velocity, value of the previous tick. */
    private final Map<HumanoidArm, float[]> state = new EnumMap<>(HumanoidArm.class);

    /** One tick: the force pushes, the spring pulls back to rest, damping bleeds speed. */
    void step(HumanoidArm arm, float force) {
        float[] s = state.computeIfAbsent(arm, a -> new float[3]);
        s[2] = s[0];
        s[1] = (s[1] + force - s[0] * STIFFNESS) * DAMPING;
        s[0] += s[1];
    }

    /** The value between the last two ticks. */
    float get(HumanoidArm arm, float partialTicks) {
        float[] s = state.get(arm);
        return s == null ? 0 : s[2] + (s[0] - s[2]) * partialTicks;
    }
}
