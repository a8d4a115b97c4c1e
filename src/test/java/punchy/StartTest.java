/*
 * Checks that one start reads the config and tuning files and loads clips and Bedrock item
 * definitions, and that ticks run the crawl machine unless enabled is false.
 */
package punchy;

import static org.junit.jupiter.api.Assertions.*;
import static punchy.TestGame.*;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.bedrockitems.BedrockItemSystem;
import punchy.config.PunchyConfig;

class StartTest {
    /** Reload reads both configs, clips and Bedrock items; each tick runs the machines unless disabled. */
    @Test
    void reloadLoadsAndTickRunsMachines() throws Exception {
        start("{\"enable_crawl_animation\": false}", "{\"clip_speeds\": {\"crawl\": 2}}");
        assertFalse(PunchyConfig.enableCrawlAnimation());
        assertEquals(2f, PunchyAnimationManager.clipSpeedMultiplier(PunchyAnimationManager.resolveCustomClip("crawl")));
        assertNotNull(PunchyAnimationManager.resolveCustomClip("wand_idle"));
        // A stack renamed Wand resolves to a Bedrock item definition from the reloaded packs.
        ItemStack wand = new ItemStack(Items.f_42398_);
        wand.m_41714_(Component.m_237113_("Wand"));
        assertNotNull(BedrockItemSystem.get().resolveDefinition(wand));

        // A second start with no config files turns the crawl option back on.
        LocalPlayer player = start();
        assertTrue(PunchyConfig.enableCrawlAnimation());
        player.visuallyCrawling = true;
        tick(1);
        assertTrue(PunchyAnimationManager.SWIM_HANDLER.isPlaying());

        // With enabled false, the same crawl gives no playback after a tick.
        player = start("{\"enabled\": false}", null);
        player.visuallyCrawling = true;
        tick(1);
        assertFalse(PunchyAnimationManager.SWIM_HANDLER.isPlaying());
    }
}
