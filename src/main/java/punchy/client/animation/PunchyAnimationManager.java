package punchy.client.animation;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import punchy.client.animation.data.AnimationClip;
import punchy.client.bedrockitems.BedrockItemDefinition;
import punchy.client.bedrockitems.BedrockItemSystem;
import punchy.config.PunchyConfig;
import punchy.config.PunchyTuningConfig;

/**
 * The clip table loaded from resource packs, the two shared pose handlers, and the clip lookups
 * the state machines use.
 */
public final class PunchyAnimationManager {
    public static final PoseHandler POSE_HANDLER = new PoseHandler();
    public static final PoseHandler SWIM_HANDLER = new PoseHandler();

    private static final String DUAL_HANDED = "dual_handed";
    private static final Map<String, AnimationClip> CLIPS = new HashMap<>();
    /** Each hand's held item's animation_overrides (clip name to replacement clip name). */
    private static final Map<InteractionHand, Map<String, String>> ITEM_OVERRIDES = new EnumMap<>(InteractionHand.class);
    private static InteractionHand sourceHand;

    private PunchyAnimationManager() {
    }

    /**
     * Reloads every assets/<ns>/punchy/animations/*.json; a later clip of the same name replaces an
     * earlier one, and a file that fails to read or parse is skipped. The recorded item overrides are dropped.
     */
    public static void reload(ResourceManager manager) {
        CLIPS.clear();
        ITEM_OVERRIDES.clear();
        Map<ResourceLocation, Resource> files = manager.m_214159_("punchy/animations", id -> id.m_135815_().endsWith(".json"));
        for (Resource resource : files.values()) {
            try (Reader reader = resource.m_215508_()) {
                CLIPS.putAll(AnimationClip.parseFile(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException ignored) {
                // Skipped: the other files still load.
            }
        }
    }

    public static AnimationClip resolveCustomClip(String name) {
        return CLIPS.get(name);
    }

    /** As the four-argument form, with the held stack's mix preferred option. */
    public static AnimationClip resolveHandedClip(String name, Minecraft client, InteractionHand hand) {
        Player player = client != null ? client.f_91074_ : null;
        String option = player != null ? PunchyTuningConfig.getMixPreferredOptionForStack(player.m_21120_(hand)) : null;
        return resolveHandedClip(name, client, hand, option);
    }

    /** The hand's item override of name first, then name_option, then name itself. */
    public static AnimationClip resolveHandedClip(String name, Minecraft client, InteractionHand hand, String preferredOption) {
        Map<String, String> overrides = ITEM_OVERRIDES.get(hand);
        AnimationClip clip = overrides != null ? CLIPS.get(overrides.get(name)) : null;
        if (clip == null && preferredOption != null) {
            clip = CLIPS.get(name + "_" + preferredOption);
        }
        return clip != null ? clip : CLIPS.get(name);
    }

    public static boolean isClipNamed(AnimationClip clip, String name) {
        return clip != null && clip.getName().equals(name);
    }

    /** The tuning clip_speeds multiplier of the clip, 1 when absent. */
    public static float clipSpeedMultiplier(AnimationClip clip) {
        return clip == null ? 1f : PunchyTuningConfig.getClipSpeed(clip.getName());
    }

    /** The arm holding that hand: the main arm for the main hand, the other arm for the off hand. */
    public static HumanoidArm getUseArm(Minecraft client, InteractionHand hand) {
        HumanoidArm mainArm = client.f_91074_.m_5737_();
        return hand == InteractionHand.MAIN_HAND ? mainArm : mainArm.m_20828_();
    }

    /** Records the hand whose action started the current clip. */
    public static void setSourceHand(Minecraft client, InteractionHand hand) {
        sourceHand = hand;
    }

    public static void clearSourceHand() {
        sourceHand = null;
    }

    public static boolean isDualHandedActive(Minecraft client, AnimationClip clip, float time) {
        return isDualHandedActive(clip, time);
    }

    /** The clip's dual_handed effect is active at that time. */
    public static boolean isDualHandedActive(AnimationClip clip, float time) {
        return clip != null && clip.isEffectActive(DUAL_HANDED, time);
    }

    public static boolean isHandBlacklisted(Minecraft client, InteractionHand hand) {
        return client != null && client.f_91074_ != null && PunchyConfig.isHandBlacklisted(client.f_91074_, hand);
    }

    /**
     * True while the opposite hand is the source hand and POSE_HANDLER plays its clip with the
     * dual_handed effect active, so that clip keeps posing this blacklisted hand.
     */
    public static boolean shouldKeepBlacklistedOppositeHandForDualHanded(Minecraft client, InteractionHand hand) {
        return sourceHand != null && sourceHand != hand && POSE_HANDLER.isPlaying()
                && isDualHandedActive(POSE_HANDLER.getCurrentClip(), POSE_HANDLER.getCurrentTime());
    }

    /** Records, for each hand, the animation_overrides of the Bedrock definition of its item; none with model parts off. */
    public static void updateItemOverrides(Minecraft client) {
        for (InteractionHand hand : InteractionHand.values()) {
            BedrockItemDefinition definition = client != null && client.f_91074_ != null
                    && !PunchyConfig.disableResourcePackModelParts()
                    ? BedrockItemSystem.get().resolveDefinition(client.f_91074_.m_21120_(hand)) : null;
            ITEM_OVERRIDES.put(hand, definition != null ? definition.getAnimationOverrides() : null);
        }
    }

    public static void tick(Minecraft client) {
        POSE_HANDLER.tick();
        SWIM_HANDLER.tick();
    }
}
