/*
 * Parses one Bedrock item JSON into fields, plus one full definition per entry of states. Each
 * state definition is built from the base JSON with that state's keys replacing the base's.
 * loadAll builds definitions from every matching resource. loadResources must run before drawing,
 * because geometry stays null until it reads the .geo.json, and it recurses into the states.
 * Missing optional keys fall back to empty maps, zero vectors, unit scale, 0 or null.
 */
package punchy.client.bedrockitems;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * One resource-pack Bedrock item model: which stacks it applies to, its geometry and texture, display
 * transform, item animations, overrides, bone physics, light, and state variants.
 */
public final class BedrockItemDefinition {
    /**
     * Filled only in the constructor and never reassigned, so getItems can hand out the same
     * instance.
     */
    private final List<String> items = new ArrayList<>();
    private final String customName;
    private final ResourceLocation geometryId;
    private final ResourceLocation texture;
    private final Display display;
    private final Map<String, String> itemAnimations;
    private final Map<String, String> animationOverrides;
    private final Map<String, BonePhysicsSpec> bonePhysics;
    private final int worldEmission;
    /**
     * Keyed by state name. Each value is a full definition built without a states key, so variants
     * never nest.
     */
    private final Map<String, BedrockItemDefinition> states = new HashMap<>();
    /**
     * Null until loadResources succeeds, and cleared again at the start of every loadResources
     * call.
     */
    private Geometry geometry;

    public record BonePhysicsSpec(boolean enableSlimePhysics) {
    }

    /** Translation in pixels, rotation in degrees, scale. */
    record Display(Vector3f translation, Vector3f rotation, Vector3f scale) {
    }

    /** Bones by name in file order; coordinates in pixels, already mirrored from Bedrock's x axis. */
    record Geometry(Map<String, Bone> bones, float textureWidth, float textureHeight) {
    }

    record Bone(String name, String parent, Vector3f pivot, Vector3f rotation, List<Cube> cubes) {
    }

    /** from is the cube's low corner; u, v the box UV origin. */
    record Cube(Vector3f from, Vector3f size, float u, float v) {
    }

    private BedrockItemDefinition(JsonObject json) {
        // A missing items key gives an empty list. A non-string entry throws, and loadAll then
        // skips the whole file.
        for (JsonElement item : array(json, "items")) {
            items.add(item.getAsString());
        }
        customName = json.has("custom_name") ? json.get("custom_name").getAsString() : null;
        geometryId = json.has("geometry") ? new ResourceLocation(json.get("geometry").getAsString()) : null;
        texture = json.has("texture") ? new ResourceLocation(json.get("texture").getAsString()) : null;
        JsonObject d = object(json, "display");
        // Missing translation and rotation become zeros and a missing scale becomes ones, so an
        // absent display leaves the pose unchanged.
        display = new Display(vector(d, "translation", 0), vector(d, "rotation", 0), vector(d, "scale", 1));
        itemAnimations = strings(object(json, "item_animations"));
        animationOverrides = strings(object(json, "animation_overrides"));
        bonePhysics = parseBonePhysics(json.get("bone_physics"));
        worldEmission = json.has("world_emission") ? json.get("world_emission").getAsInt() : 0;
        // A state is the base with the state's present fields laid over it.
        for (Map.Entry<String, JsonElement> state : object(json, "states").entrySet()) {
            // The deep copy keeps the base JSON intact for later states. Removing states stops the
            // variant from building variants of its own. add replaces a base key whole, so a
            // state's display object replaces the entire base display rather than merging field by
            // field.
            JsonObject merged = json.deepCopy();
            merged.remove("states");
            state.getValue().getAsJsonObject().entrySet().forEach(e -> merged.add(e.getKey(), e.getValue()));
            states.put(state.getKey(), new BedrockItemDefinition(merged));
        }
    }

    /** Every assets/<ns>/punchy/bedrock_items/*.json; a malformed file is skipped. */
    public static List<BedrockItemDefinition> loadAll(ResourceManager manager) {
        List<BedrockItemDefinition> loaded = new ArrayList<>();
        // Every resource under punchy/bedrock_items whose path ends in .json becomes one
        // definition.
        manager.m_214159_("punchy/bedrock_items", id -> id.m_135815_().endsWith(".json")).forEach((id, resource) -> {
            try (Reader reader = resource.m_215508_()) {
                loaded.add(new BedrockItemDefinition(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                // Skipped.
            }
        });
        return loaded;
    }

    /** Reads the geometry of this definition and its states; a missing or malformed one leaves none. */
    public void loadResources(ResourceManager manager) {
        // Without a geometry key there is nothing to read, and geometry ends up null.
        Optional<Resource> resource = geometryId == null ? Optional.empty() : manager.m_213713_(geometryId);
        // Clearing this first means a failed reload leaves no geometry rather than the previous
        // one.
        geometry = null;
        if (resource.isPresent()) {
            try (Reader reader = resource.get().m_215508_()) {
                // Only the first entry of the minecraft:geometry array is read.
                geometry = parseGeometry(JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject());
            } catch (IOException | RuntimeException e) {
                // No geometry: the renderer refuses this definition.
            }
        }
        // States load their own geometry, since a state may replace the geometry key.
        states.values().forEach(state -> state.loadResources(manager));
    }

    /** Bedrock .geo.json format 1.12; x is mirrored (pivot, cubes, x/y rotation) onto Java's axis. */
    private static Geometry parseGeometry(JsonObject geo) {
        JsonObject description = object(geo, "description");
        Map<String, Bone> bones = new LinkedHashMap<>();
        for (JsonElement element : array(geo, "bones")) {
            JsonObject bone = element.getAsJsonObject();
            List<Cube> cubes = new ArrayList<>();
            for (JsonElement c : array(bone, "cubes")) {
                JsonObject cube = c.getAsJsonObject();
                Vector3f origin = vector(cube, "origin", 0);
                Vector3f size = vector(cube, "size", 0);
                JsonArray uv = cube.getAsJsonArray("uv");
                // Negating x turns the low corner into the high one, so the new low corner is
                // -origin.x - size.x. For example, origin 2 and size 4 span 2..6, which mirrors to
                // -6..-2, giving from.x -6.
                cubes.add(new Cube(new Vector3f(-origin.x - size.x, origin.y, origin.z), size,
                        uv.get(0).getAsFloat(), uv.get(1).getAsFloat()));
            }
            Vector3f pivot = vector(bone, "pivot", 0);
            Vector3f rotation = vector(bone, "rotation", 0);
            String name = bone.get("name").getAsString();
            bones.put(name, new Bone(name, bone.has("parent") ? bone.get("parent").getAsString() : null,
                    new Vector3f(-pivot.x, pivot.y, pivot.z), new Vector3f(-rotation.x, -rotation.y, rotation.z), cubes));
        }
        // Texture width and height default to 16 when description lacks them.
        return new Geometry(bones, size(description, "texture_width"), size(description, "texture_height"));
    }

    /**
     * The renderer also calls this for a stack's tool bone physics. A null argument gives an empty
     * map. A bone entry lacking slime, or with slime false, gets a spec with physics off. A
     * non-object entry throws.
     */
    public static Map<String, BonePhysicsSpec> parseBonePhysics(JsonElement json) {
        Map<String, BonePhysicsSpec> specs = new HashMap<>();
        if (json != null) {
            for (Map.Entry<String, JsonElement> bone : json.getAsJsonObject().entrySet()) {
                JsonElement slime = bone.getValue().getAsJsonObject().get("slime");
                specs.put(bone.getKey(), new BonePhysicsSpec(slime != null && slime.getAsBoolean()));
            }
        }
        return specs;
    }

    /** The same list instance every call (the system caches selectors by identity). */
    public List<String> getItems() {
        return items;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    /** The stack has a custom hover name equal to custom_name. */
    public boolean matchesCustomName(ItemStack stack) {
        // When custom_name is absent, customName is null and the equals check fails, so such
        // definitions never match here.
        return stack.m_41788_() && stack.m_41786_().getString().equals(customName);
    }

    /** The variant for that state, or this when there is none. */
    public BedrockItemDefinition resolveStateVariant(String state) {
        // A null state, or a state name with no entry, falls back to this base definition.
        return state == null ? this : states.getOrDefault(state, this);
    }

    public boolean hasStateModel(String state) {
        return states.containsKey(state);
    }

    public boolean hasSlimeBonePhysics() {
        // True when at least one bone in bone_physics has slime enabled.
        return bonePhysics.values().stream().anyMatch(BonePhysicsSpec::enableSlimePhysics);
    }

    boolean isSlimeBone(String bone) {
        // Bones absent from bone_physics are not slime bones.
        BonePhysicsSpec spec = bonePhysics.get(bone);
        return spec != null && spec.enableSlimePhysics();
    }

    public Map<String, String> getAnimationOverrides() {
        return animationOverrides;
    }

    public int getWorldEmission() {
        return worldEmission;
    }

    Map<String, String> getItemAnimations() {
        return itemAnimations;
    }

    Geometry getGeometry() {
        return geometry;
    }

    ResourceLocation getTexture() {
        return texture;
    }

    Display getDisplay() {
        return display;
    }

    private static JsonObject object(JsonObject json, String key) {
        // A missing key yields an empty object that callers can iterate without null checks. A
        // present non-object value throws.
        return json.has(key) ? json.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    private static Map<String, String> strings(JsonObject json) {
        Map<String, String> map = new HashMap<>();
        json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
        return map;
    }

    private static Vector3f vector(JsonObject json, String key, float fallback) {
        if (!json.has(key)) {
            // The fallback fills all three components, for example 1 gives (1, 1, 1) for scale.
            return new Vector3f(fallback);
        }
        JsonArray a = json.getAsJsonArray(key);
        // An array shorter than three elements throws. Elements past the third are ignored.
        return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }

    private static float size(JsonObject description, String key) {
        // 16 is used when the description omits the size.
        return description.has(key) ? description.get(key).getAsFloat() : 16;
    }
}
