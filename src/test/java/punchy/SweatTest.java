/*
 * Ticks the sweat state machine in chosen biomes and reads its fade alpha and stage. The biome
 * helper calls startWet and then stopWet before setting the level's biome holder, so each case
 * begins from a reset state.
 */
package punchy;

import static org.junit.jupiter.api.Assertions.*;
import static punchy.TestGame.*;
import static punchy.client.state.SweatStateMachine.*;

import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import org.junit.jupiter.api.Test;

class SweatTest {
    /** Resets the sweat state; sets the biome. */
    private static void biome(LocalPlayer player, String name, boolean desertTag) {
        startWet();
        stopWet();
        // The holder's key carries the name, and its tag set holds is_desert only when desertTag
        // is true, so name and tag can be tested apart.
        player.f_19853_.biome = new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name)),
                new Biome(), desertTag ? Set.of(TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("is_desert"))) : Set.of());
    }

    /** A desert by name fades in over 40 ticks, cycles stages 1..4 every 5 ticks, fades out on leaving. */
    @Test
    void desertFadesInCyclesAndFadesOut() throws Exception {
        LocalPlayer player = start();
        Holder<Biome> plains = player.f_19853_.biome;
        biome(player, "desert", false);
        tick(20);
        // Alpha rises 1/40 per tick: 20 ticks give 0.5 and 40 give 1.
        assertEquals(0.5f, getFadeAlpha(), 1e-4f);
        tick(20);
        assertEquals(1f, getFadeAlpha());
        // Each stage lasts five ticks: after four ticks it reads the expected stage, the fifth
        // moves on, and after 4 it wraps to 1.
        for (int stage : new int[] {1, 2, 3, 4, 1}) {
            tick(4);
            assertEquals(stage, getStage());
            tick(1);
        }
        // Adding a fluid tag to the player drops alpha to 0 at once, while the stage still moves
        // on to 2.
        player.f_19801_.add(FluidTags.f_13131_);
        tick(1);
        assertEquals(0f, getFadeAlpha());
        assertEquals(2, getStage());
        player.f_19801_.clear();
        player.f_19853_.biome = plains;
        tick(10);
        assertEquals(0.75f, getFadeAlpha(), 1e-4f);
        tick(31);
        assertEquals(0, getStage());
    }

    /** The desert tag alone counts; wet mode overrides the desert; the option off resets. */
    @Test
    void tagWetAndOptionOff() throws Exception {
        biome(start(), "badlands", true);
        tick(40);
        startWet(false);
        tick(20);
        assertEquals(0.5f, getFadeAlpha(), 1e-4f);
        tick(30);
        assertEquals(1, getStage());
        stopWet();
        assertEquals(0, getStage());
        tick(1);
        // One tick after stopWet, alpha is 1/40, so the fade restarts from 0.
        assertEquals(1f / 40, getFadeAlpha(), 1e-4f);
        start("{\"enable_sweat\": false}", null);
        assertEquals(0, getStage());
    }
}
