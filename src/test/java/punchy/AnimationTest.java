/*
 * Checks the animation manager and pose handler in a test game: playback timing, timeline effect
 * queries, and the order in which handed clip names are resolved. Each test calls start first;
 * handedClipOrder passes tuning JSON to it and writes config files before reloading.
 */
package punchy;

import static org.junit.jupiter.api.Assertions.*;
import static net.minecraft.world.InteractionHand.*;
import static punchy.TestGame.*;
import static punchy.client.animation.PunchyAnimationManager.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonParser;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

import punchy.client.animation.PoseHandler;
import punchy.client.animation.data.AnimationClip;

class AnimationTest {
    /**
     * Ticks one at a time, so clip time follows from the tick count at 0.05 s per tick.
     */
    private static void step(PoseHandler handler, int ticks) {
        for (int i = 0; i < ticks; i++) {
            handler.tick();
        }
    }

    /** A 1 s loop wraps at 20 ticks, stops at a pass end when asked; a held clip waits for releaseHold. */
    @Test
    void playback() throws Exception {
        start();
        PoseHandler handler = new PoseHandler();
        handler.setLooping(true);
        handler.play(resolveCustomClip("crawl"), 1f, false, false);
        step(handler, 19);
        // 19 ticks reach 0.95 s of the 1 s loop; the 20th tick wraps to 0 instead of reaching 1.
        assertEquals(0.95f, handler.getCurrentTime(), 1e-4f);
        step(handler, 1);
        assertEquals(0f, handler.getCurrentTime(), 1e-4f);
        // The stop request lets the current pass finish: still playing after 19 ticks, stopped on
        // the 20th at the pass end.
        handler.requestStopAfterCurrent();
        step(handler, 19);
        assertTrue(handler.isPlaying());
        step(handler, 1);
        assertFalse(handler.isPlaying());
        handler.setLooping(false);
        handler.play(resolveCustomClip("use_trident"), 1f, false, true);
        // 30 ticks would be 1.5 s, yet the held clip sits at 0.5 s and keeps playing until
        // releaseHold.
        step(handler, 30);
        assertTrue(handler.isPlaying());
        assertEquals(0.5f, handler.getCurrentTime());
        handler.releaseHold();
        // One tick after the release it stops playing; after two more the blend-out is active, and
        // on the next it ends with no current clip left.
        step(handler, 1);
        assertFalse(handler.isPlaying());
        step(handler, 2);
        assertTrue(handler.isBlendOutActive());
        step(handler, 1);
        assertFalse(handler.isBlendOutActive());
        assertNull(handler.getCurrentClip());
    }

    /** Timeline effects, single names or lists: named anywhere, active from their time on. */
    @Test
    void clipEffects() throws Exception {
        start();
        AnimationClip bow = resolveCustomClip("use_bow");
        assertTrue(bow.hasEffectAny("loadstart"));
        assertFalse(bow.hasEffectAny("load_start") || isDualHandedActive(bow, 1f));
        // The bow's loadstart is at 0.5 s: inactive just before, active from then on.
        assertFalse(bow.isEffectActive("loadstart", 0.49f));
        assertTrue(bow.isEffectActive("loadstart", 0.5f));
        // One timeline key at 0.2 s names a list of two effects, a plain one and dual_handed, both
        // active from 0.2 s.
        AnimationClip clip = AnimationClip.parseFile(JsonParser.parseString(
                "{\"animations\": {\"t\": {\"animation_length\": 1, \"timeline\": {\"0.2\": [\"a\", \"dual_handed\"]}}}}")
                .getAsJsonObject()).get("t");
        assertFalse(isDualHandedActive(clip, 0.1f));
        assertTrue(isDualHandedActive(clip, 0.2f) && clip.isEffectActive("a", 0.2f));
    }

    /**
     * The hand's item override first, then name_option (tuning or given), then the name. Overrides apply from
     * the tick the item is held, and a reload with model parts off drops them.
     */
    @Test
    void handedClipOrder() throws Exception {
        // The tuning prefers throw_loyalty for tridents and only the main hand holds one, so only
        // that hand gets use_trident_throw_loyalty; the given option none replaces it and yields
        // the plain clip.
        start(null, "{\"mix_preferred_options\": {\"minecraft:trident\": \"throw_loyalty\"}}")
                .m_21008_(MAIN_HAND, new ItemStack(Items.f_42713_));
        assertEquals("use_trident_throw_loyalty", resolveHandedClip("use_trident", MC, MAIN_HAND).getName());
        assertEquals("use_trident", resolveHandedClip("use_trident", MC, OFF_HAND).getName());
        assertEquals("use_trident", resolveHandedClip("use_trident", MC, MAIN_HAND, "none").getName());
        // The pack maps use_trident and equip to pickup for tridents; one tick after the reload,
        // the equip cycle already plays the override.
        Path pack = pack("bedrock_items/t.json", "{\"items\": [\"minecraft:trident\"],"
                + " \"animation_overrides\": {\"use_trident\": \"pickup\", \"equip\": \"pickup\"}}");
        reload(pack);
        tick(1);
        assertEquals("pickup", playing()); // the equip cycle of the newly held trident
        assertEquals("pickup", resolveHandedClip("use_trident", MC, MAIN_HAND).getName());
        // The off hand holds no trident, so the given throw option applies.
        assertEquals("use_trident_throw", resolveHandedClip("use_trident", MC, OFF_HAND, "throw").getName());
        // With model parts off, the reload drops the overrides at once and on later ticks,
        // restoring the tuning's option.
        Files.writeString(FMLPaths.CONFIGDIR.get().resolve("punchy.json"), "{\"disable_resource_pack_model_parts\": true}");
        reload(pack);
        assertEquals("use_trident_throw_loyalty", resolveHandedClip("use_trident", MC, MAIN_HAND).getName());
        tick(1);
        assertEquals("use_trident_throw_loyalty", resolveHandedClip("use_trident", MC, MAIN_HAND).getName());
    }
}
