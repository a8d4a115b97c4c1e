/*
 * Maps item stacks to resource-pack model definitions and drives their rendering and per-tick
 * animation and physics on the client. A reload rebuilds the definition list and pre-parses each
 * definition's item list into a selector cache. At render time a definition is resolved per stack,
 * narrowed to a state variant ("fishing_rod_cast" or "using") from what the player is doing, and
 * passed to BedrockItemRenderer. tick advances the animation manager and two physics state
 * machines, whose poses are read back per arm through package-private getters. A static per-arm
 * map keeps a copy of the latest physics delta matrix.
 */
package punchy.client.bedrockitems;

import com.google.gson.JsonElement;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

import punchy.client.render.ToolTuning;
import punchy.config.PunchyConfig;
import punchy.mixin.client.accessor.PlayerFishingAccessor;
import punchy.util.ItemStackCompat;

public final class BedrockItemSystem {
    /**
     * Single shared instance, so definitions and physics state persist across reloads and frames.
     */
    private static final BedrockItemSystem INSTANCE = new BedrockItemSystem();
    /**
     * Both the setter and the getter copy the matrix, so a caller that mutates its Matrix4f after
     * set or get never changes the stored value.
     */
    private static final EnumMap<HumanoidArm, Matrix4f> CURRENT_PHYSICS_DELTA = new EnumMap<>(HumanoidArm.class);
    /**
     * Keyed by list identity, not contents: two equal lists from different definitions get
     * separate entries, and a list changed after caching keeps its old selectors until the next
     * reload clears the map.
     */
    private static final Map<List<String>, List<ItemSelector>> ITEM_SELECTOR_CACHE = new IdentityHashMap<>();
    private final List<BedrockItemDefinition> definitions = new ArrayList<>();
    private final BedrockAxolPhysicsStateMachine axolPhysicsState = new BedrockAxolPhysicsStateMachine();
    private final BedrockPufferPhysicsStateMachine pufferPhysicsState = new BedrockPufferPhysicsStateMachine();

    private BedrockItemSystem() {
    }

    public static BedrockItemSystem get() {
        return INSTANCE;
    }

    public static void setCurrentPhysicsDelta(HumanoidArm arm, Matrix4f delta) {
        if (arm == null) {
            return;
        }
        if (delta == null) {
            CURRENT_PHYSICS_DELTA.remove(arm);
        } else {
            CURRENT_PHYSICS_DELTA.put(arm, new Matrix4f(delta));
        }
    }

    public static Matrix4f getCurrentPhysicsDelta(HumanoidArm arm) {
        if (arm == null) {
            return null;
        }
        Matrix4f stored = CURRENT_PHYSICS_DELTA.get(arm);
        return stored == null ? null : new Matrix4f(stored);
    }

    public static void clearCurrentPhysicsDelta(HumanoidArm arm) {
        if (arm != null) {
            CURRENT_PHYSICS_DELTA.remove(arm);
        }
    }

    public void onResourceReload(ResourceManager manager) {
        // Cleared before the config check, so selectors are rebuilt for whatever lists are loaded
        // next.
        ITEM_SELECTOR_CACHE.clear();
        if (PunchyConfig.disableResourcePackModelParts()) {
            return;
        }
        definitions.clear();
        definitions.addAll(BedrockItemDefinition.loadAll(manager));

        // Warming the selector cache here means matching at render time only does lookups; each
        // definition then loads its own resources from the same manager.
        for (BedrockItemDefinition def : definitions) {
            selectorsFor(def.getItems());
            def.loadResources(manager);
        }
    }

    /**
     * Order is fixed: item animations first, then the axol and puffer physics machines; nothing
     * runs while model parts are disabled.
     */
    public void tick(Minecraft client) {
        if (PunchyConfig.disableResourcePackModelParts()) {
            return;
        }
        BedrockItemAnimationManager.tick(client);
        this.axolPhysicsState.tick(client);
        this.pufferPhysicsState.tick(client);
    }

    /**
     * Returns whatever pose the axol machine holds for this arm, so it reflects the last tick plus
     * the given partial tick.
     */
    BedrockAxolPhysicsStateMachine.FeedbackPose getAxolPhysicsPose(HumanoidArm arm, float partialTicks) {
        return this.axolPhysicsState.getPose(arm, partialTicks);
    }

    BedrockPufferPhysicsStateMachine.FeedbackPose getPufferPhysicsPose(HumanoidArm arm, float partialTicks) {
        return this.pufferPhysicsState.getPose(arm, partialTicks);
    }

    /**
     * True if the resolved definition enables slime bone physics, otherwise falls back to the bone
     * physics JSON from ToolTuning for this stack.
     */
    public boolean hasSlimeBonePhysics(ItemStack stack) {
        if (PunchyConfig.disableResourcePackModelParts()
                || stack == null
                || stack.m_41619_()) {
            return false;
        }

        BedrockItemDefinition def = resolveDefinition(stack);
        if (def != null && def.hasSlimeBonePhysics()) {
            return true;
        }

        JsonElement tuningBonePhysics = ToolTuning.getSpecificBonePhysics(stack);
        if (tuningBonePhysics == null) {
            return false;
        }

        // The tuning JSON is parsed on every call; one spec with slime physics enabled is enough,
        // and null specs are skipped.
        Map<String, BedrockItemDefinition.BonePhysicsSpec> parsed = BedrockItemDefinition.parseBonePhysics(tuningBonePhysics);
        for (BedrockItemDefinition.BonePhysicsSpec spec : parsed.values()) {
            if (spec != null && spec.enableSlimePhysics()) {
                return true;
            }
        }
        return false;
    }

    public boolean tryRenderItem(
            ItemStack stack,
            LocalPlayer player,
            HumanoidArm arm,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            float partialTicks,
            boolean applyDisplay
    ) {
        if (PunchyConfig.disableResourcePackModelParts()) {
            return false;
        }
        if (stack == null || stack.m_41619_() || player == null || arm == null) {
            return false;
        }
        // Blocks rendering when named definitions cover this item but none matches the stack's
        // name, leaving the default model in place.
        if (isBlockedByCustomName(stack)) {
            return false;
        }

        BedrockItemDefinition def = resolveDefinition(stack);
        if (def == null) {
            return false;
        }
        // The render state may be null when no special state applies; resolveStateVariant receives
        // it as is.
        def = def.resolveStateVariant(resolveRenderState(stack, player, arm));
        return BedrockItemRenderer.render(def, stack, player, arm, poseStack, buffer, packedLight, partialTicks, applyDisplay);
    }

    // Named definitions take precedence; if any match the item but none match its name, no definition applies.
    public BedrockItemDefinition resolveDefinition(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        // Only the first unnamed match in list order is kept as fallback. Example: definitions [A
        // unnamed, B named "Foo"] with a stack named "Bar": A becomes fallback, B sets
        // hasNamedMatch, and the result is null rather than A.
        BedrockItemDefinition fallback = null;
        boolean hasNamedMatch = false;
        for (BedrockItemDefinition def : definitions) {
            if (def == null || !matchesItemList(stack, def.getItems())) {
                continue;
            }
            if (def.hasCustomName()) {
                hasNamedMatch = true;
                if (def.matchesCustomName(stack)) {
                    return def;
                }
                continue;
            }
            if (fallback == null) {
                fallback = def;
            }
        }
        if (hasNamedMatch) {
            return null;
        }
        return fallback;
    }

    /**
     * Lets callers know ahead of time whether a "using" variant exists, which is the state name
     * resolveRenderState returns while the item is in use.
     */
    public boolean hasUseStateModel(ItemStack stack) {
        if (PunchyConfig.disableResourcePackModelParts()) {
            return false;
        }
        if (stack == null || stack.m_41619_() || isBlockedByCustomName(stack)) {
            return false;
        }
        BedrockItemDefinition def = resolveDefinition(stack);
        return def != null && def.hasStateModel("using");
    }

    private static String resolveRenderState(ItemStack stack, LocalPlayer player, HumanoidArm arm) {
        if (player == null || arm == null || stack == null || stack.m_41619_()) {
            return null;
        }

        // Fishing is checked before item use, so a cast rod wins; it applies only when the stack
        // held on this arm has the same item and components as the stack being rendered.
        if (((PlayerFishingAccessor) player).punchy$getFishing() != null) {
            ItemStack held = itemHeldByArm(player, arm);
            if (!held.m_41619_() && ItemStackCompat.isSameItemSameComponents(held, stack)) {
                return "fishing_rod_cast";
            }
        }

        // Requires the player to be using an item, with the hand in use mapping to this arm, and
        // the stack in use equal to the rendered one in item and components.
        if (player.m_6117_()
                && armMatchesHand(player, arm, player.m_7655_())
                && ItemStackCompat.isSameItemSameComponents(player.m_21211_(), stack)) {
            return "using";
        }

        return null;
    }

    /**
     * Main hand maps to the player's main arm and off hand to the other one. Example: a
     * left-handed player with MAIN_HAND gives LEFT, so RIGHT only matches OFF_HAND.
     */
    private static boolean armMatchesHand(LocalPlayer player, HumanoidArm arm, InteractionHand hand) {
        if (hand == InteractionHand.MAIN_HAND) {
            return arm == player.m_5737_();
        }
        return hand == InteractionHand.OFF_HAND && arm != player.m_5737_();
    }

    private static ItemStack itemHeldByArm(LocalPlayer player, HumanoidArm arm) {
        // Picks the main hand stack when the arm is the main arm, otherwise the off hand stack.
        return arm == player.m_5737_() ? player.m_21205_() : player.m_21206_();
    }

    public static boolean matchesItemList(ItemStack stack, List<String> items) {
        if (stack == null || stack.m_41619_() || items == null || items.isEmpty()) {
            return false;
        }
        // The stack's item is looked up in the item registry to get its id for plain-id selectors.
        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (itemId == null) {
            return false;
        }
        // Tag selectors test the stack's tag membership and never compare ids; the first selector
        // that matches returns true.
        for (ItemSelector selector : selectorsFor(items)) {
            if (selector.tagKey != null) {
                if (stack.m_204117_(selector.tagKey)) {
                    return true;
                }
                continue;
            }
            if (itemId.equals(selector.itemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses once per list instance. Blank or null entries are skipped, a leading "#" marks an
     * item tag, and entries that fail to parse are dropped without error. Example:
     * ["minecraft:stick", " #minecraft:swords", ""] gives one item selector for stick and one tag
     * selector for swords.
     */
    private static List<ItemSelector> selectorsFor(List<String> items) {
        List<ItemSelector> cached = ITEM_SELECTOR_CACHE.get(items);
        if (cached != null) {
            return cached;
        }
        List<ItemSelector> selectors = new ArrayList<>();
        for (String entry : items) {
            if (entry == null || entry.isBlank()) {
                continue;
            }
            String trimmed = entry.trim();
            if (trimmed.startsWith("#")) {
                ResourceLocation tagId = ResourceLocation.m_135820_(trimmed.substring(1));
                if (tagId != null) {
                    selectors.add(ItemSelector.forTag(TagKey.m_203882_(Registries.f_256913_, tagId)));
                }
                continue;
            }
            ResourceLocation parsed = ResourceLocation.m_135820_(trimmed);
            if (parsed != null) {
                selectors.add(ItemSelector.forItem(parsed));
            }
        }
        // Cached as an immutable copy, so the shared list handed to callers cannot be altered.
        List<ItemSelector> immutable = List.copyOf(selectors);
        ITEM_SELECTOR_CACHE.put(items, immutable);
        return immutable;
    }

    /**
     * Built only through the two factories, so exactly one of itemId and tagKey is set.
     */
    private static final class ItemSelector {
        private final ResourceLocation itemId;
        private final TagKey<Item> tagKey;

        private ItemSelector(ResourceLocation itemId, TagKey<Item> tagKey) {
            this.itemId = itemId;
            this.tagKey = tagKey;
        }

        private static ItemSelector forItem(ResourceLocation itemId) {
            return new ItemSelector(itemId, null);
        }

        private static ItemSelector forTag(TagKey<Item> tagKey) {
            return new ItemSelector(null, tagKey);
        }
    }

    /**
     * True only when at least one named definition lists this item and none of them matches the
     * stack's custom name; unnamed definitions never count.
     */
    boolean isBlockedByCustomName(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        boolean namedExists = false;
        for (BedrockItemDefinition def : definitions) {
            if (def == null || !matchesItemList(stack, def.getItems()) || !def.hasCustomName()) {
                continue;
            }
            namedExists = true;
            if (def.matchesCustomName(stack)) {
                return false;
            }
        }
        return namedExists;
    }
}
