/*
 * Checks how the two config files that TestGame.start writes feed the PunchyConfig getters and the
 * clip speed lookup: keys absent from a file keep their defaults, and the item blacklist matches
 * stacks and hands.
 */
package punchy;

import static org.junit.jupiter.api.Assertions.*;
import static net.minecraft.world.InteractionHand.*;
import static punchy.TestGame.*;
import static punchy.config.PunchyConfig.*;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import punchy.client.animation.PunchyAnimationManager;

class ConfigTest {
    /** A partial file keeps the other defaults; a missing or malformed file gives the defaults. */
    @Test
    void defaultsForMissingKeysAndFiles() throws Exception {
        // The first argument becomes punchy.json and the second punchy-tuning.json, so only
        // enable_sweat and the crawl clip speed are set here.
        start("{\"enable_sweat\": false}", "{\"clip_speeds\": {\"crawl\": 3}}");
        assertFalse(enableSweat());
        assertTrue(isModEnabled() && enableCrawlAnimation() && enableCustomWalk() && enableSprintArmSwing());
        assertFalse(disableResourcePackModelParts() || isInteractiveStuffCompatEnabled());
        // Null deletes punchy.json, and the tuning file holds a JSON array where an object is
        // expected, so both fall back: sweat is on again and the crawl multiplier is 1.
        start(null, "[1]");
        assertTrue(enableSweat());
        assertEquals(1f, PunchyAnimationManager.clipSpeedMultiplier(PunchyAnimationManager.resolveCustomClip("crawl")));
    }

    /** item_blacklist matches ids and #tags; a hand by the item it holds. */
    @Test
    void itemBlacklist() throws Exception {
        // Binds one item to the test tag so the # entry in the blacklist has a member to match.
        BuiltInRegistries.f_257033_.bindTag(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("punchy_test:blocked")), Items.f_42411_);
        LocalPlayer player = start("{\"item_blacklist\": [\"stick\", \"#punchy_test:blocked\"]}", null);
        assertTrue(isItemBlacklisted(new ItemStack(Items.f_42398_)));
        assertFalse(isItemBlacklisted(new ItemStack(Items.f_42717_)));
        // Only the main hand holds the tagged item, so the empty off hand is not blacklisted.
        player.m_21008_(MAIN_HAND, new ItemStack(Items.f_42411_));
        assertTrue(isHandBlacklisted(player, MAIN_HAND));
        assertFalse(isHandBlacklisted(player, OFF_HAND));
    }
}
