package punchy.client.state;

import net.minecraft.client.Minecraft;

import punchy.config.PunchyConfig;

/**
 * Fades the sprint arm swing in while the player sprints and out when they stop.
 */
public final class MovementStateMachine {
    private static final MovementStateMachine INSTANCE = new MovementStateMachine();
    /** The blend takes this many ticks to go fully in or out. */
    private static final float SPRINT_BLEND_TICKS = 4.0f;

    private float sprintBlendAlpha;

    private MovementStateMachine() {
    }

    public static MovementStateMachine get() {
        return INSTANCE;
    }

    /** Steps the blend toward 1 while sprinting with the sprint swing on, else toward 0. */
    public void tick(Minecraft client) {
        boolean sprinting = client.f_91074_ != null && client.f_91074_.m_20142_()
                && PunchyConfig.enableSprintArmSwing();
        float step = 1.0f / SPRINT_BLEND_TICKS;
        sprintBlendAlpha = sprinting
                ? Math.min(1.0f, sprintBlendAlpha + step)
                : Math.max(0.0f, sprintBlendAlpha - step);
    }

    /** 0 (no sprint swing) to 1 (full sprint swing). */
    public float getSprintBlendAlpha() {
        return sprintBlendAlpha;
    }
}
