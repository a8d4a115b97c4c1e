package punchy.config;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import punchy.client.bedrockitems.BedrockItemSystem;

/**
 * The mod's switches and item blacklist, read from {@code punchy.json}.
 */
public final class PunchyConfig {
    private static boolean enabled = true;
    private static boolean crawlAnimation = true;
    private static boolean sweat = true;
    private static boolean customWalk = true;
    private static boolean sprintArmSwing = true;
    private static boolean disableModelParts = false;
    private static boolean interactiveStuffCompat = false;
    /** Item ids and "#tag" ids whose items the mod leaves to vanilla. */
    private static List<String> itemBlacklist = List.of();

    /** Reads the file; a missing or malformed file, or a missing key, gives the default. */
    public static void load(Path file) {
        JsonObject json = ConfigJson.read(file);
        enabled = ConfigJson.flag(json, "enabled", true);
        crawlAnimation = ConfigJson.flag(json, "enable_crawl_animation", true);
        sweat = ConfigJson.flag(json, "enable_sweat", true);
        customWalk = ConfigJson.flag(json, "enable_custom_walk", true);
        sprintArmSwing = ConfigJson.flag(json, "enable_sprint_arm_swing", true);
        disableModelParts = ConfigJson.flag(json, "disable_resource_pack_model_parts", false);
        interactiveStuffCompat = ConfigJson.flag(json, "interactive_stuff_compat", false);
        itemBlacklist = ConfigJson.strings(json.get("item_blacklist"));
    }

    public static boolean isModEnabled() {
        return enabled;
    }

    public static boolean enableCrawlAnimation() {
        return crawlAnimation;
    }

    public static boolean enableSweat() {
        return sweat;
    }

    public static boolean enableCustomWalk() {
        return customWalk;
    }

    public static boolean enableSprintArmSwing() {
        return sprintArmSwing;
    }

    public static boolean disableResourcePackModelParts() {
        return disableModelParts;
    }

    public static boolean isInteractiveStuffCompatEnabled() {
        return interactiveStuffCompat;
    }

    /** The stack's item id or one of its tags is blacklisted; an empty stack never is. */
    public static boolean isItemBlacklisted(ItemStack stack) {
        return BedrockItemSystem.matchesItemList(stack, itemBlacklist);
    }

    /** The item the player holds in that hand is blacklisted. */
    public static boolean isHandBlacklisted(Player player, InteractionHand hand) {
        return isItemBlacklisted(player.m_21120_(hand));
    }
}
