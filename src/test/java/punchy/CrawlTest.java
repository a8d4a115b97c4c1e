/*
 * Drives the crawl animation through client ticks and checks two outcomes. While crawling,
 * SWIM_HANDLER plays the crawl clip and the crawl state machine turns each arm's matrix from the
 * clip's bones. Each of three ways of ending the crawl stops playback and leaves the arm matrix at
 * identity.
 */
package punchy;

import static org.junit.jupiter.api.Assertions.*;
import static punchy.TestGame.*;

import java.nio.file.Files;

import net.minecraft.client.CameraType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.fml.loading.FMLPaths;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import punchy.client.animation.PoseHandler;
import punchy.client.animation.PunchyAnimationManager;

class CrawlTest {
    private static final PoseHandler SWIM = PunchyAnimationManager.SWIM_HANDLER;

    /**
     * Applies the crawl state machine's pose for one arm, at partial tick 1, to a fresh identity
     * matrix, so an unchanged identity means no pose was applied.
     */
    private static Matrix4f arm(HumanoidArm arm) {
        Matrix4f matrix = new Matrix4f();
        PunchyMod.getInstance().getCrawlStateMachine().applyToMatrix(matrix, 1f, arm);
        return matrix;
    }

    private static float rad(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    /** Crawling plays crawl on SWIM_HANDLER (paused while still, arm tracks off); arms posed from its bones. */
    @Test
    void crawlPlaysAndPosesArms() throws Exception {
        LocalPlayer player = start();
        player.visuallyCrawling = true;
        tick(3);
        assertEquals("crawl", SWIM.getCurrentClip().getName());
        assertTrue(SWIM.isPlaying());
        assertEquals(0f, SWIM.getCurrentTime());
        assertNull(SWIM.getArmPose(HumanoidArm.RIGHT, 1f));
        // Pressing forward makes the clip advance: two ticks later its time is 0.1 s, which is
        // 0.05 s per tick.
        MC.f_91066_.f_92085_.m_7249_(true);
        tick(2);
        assertEquals(0.1f, SWIM.getCurrentTime(), 1e-4f);
        // 0.1 s: a fifth of the way from the 0 s keys to the 0.5 s keys.
        assertTrue(new Matrix4f().rotateZ(rad(5)).rotateX(rad(-12)).equals(arm(HumanoidArm.RIGHT), 1e-4f));
        assertTrue(new Matrix4f().rotateZ(rad(-5)).rotateX(rad(12)).equals(arm(HumanoidArm.LEFT), 1e-4f));
    }

    /** Crawl ending, third person or the option off stop it and restore the handler. */
    @Test
    void crawlStopsAndRestoresHandler() throws Exception {
        // Each pass starts a fresh game and ends the crawl a different way: pass 0 clears the
        // crawl flag, pass 1 switches to third person, and pass 2 writes a config that turns the
        // option off, then reloads.
        for (int i = 0; i < 3; i++) {
            LocalPlayer player = start();
            player.visuallyCrawling = true;
            tick(2);
            assertTrue(SWIM.isPlaying());
            if (i == 0) {
                player.visuallyCrawling = false;
            } else if (i == 1) {
                MC.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            } else {
                Files.writeString(FMLPaths.CONFIGDIR.get().resolve("punchy.json"), "{\"enable_crawl_animation\": false}");
                reload();
            }
            tick(1);
            assertFalse(SWIM.isPlaying(), "case " + i);
            assertEquals(new Matrix4f(), arm(HumanoidArm.RIGHT));
            // Playing the same clip again by hand yields an arm pose, which shows the stop
            // switched the arm tracks back on instead of leaving them off.
            SWIM.play(SWIM.getCurrentClip(), 1f, true, false);
            assertNotNull(SWIM.getArmPose(HumanoidArm.RIGHT, 1f), "restored " + i);
        }
    }
}
