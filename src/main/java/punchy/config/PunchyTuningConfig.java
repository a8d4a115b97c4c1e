package punchy.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

import punchy.client.bedrockitems.BedrockItemSystem;

/**
 * Per-item animation tuning read from {@code punchy-tuning.json}; a missing file tunes nothing.
 */
public final class PunchyTuningConfig {
    private static List<CustomAnimationEntry> customAnimations = List.of();
    /** Item id -> clip option, tried as "<clip>_<option>" before the plain clip. */
    private static Map<String, String> mixPreferredOptions = Map.of();
    private static Map<String, Float> clipSpeeds = Map.of();
    /** Item id -> that tool's tuning object. */
    private static JsonObject tools = new JsonObject();

    /** Reads the file; a missing or malformed file, or a missing key, leaves that part empty. */
    public static void load(Path file) {
        JsonObject json = ConfigJson.read(file);
        List<CustomAnimationEntry> entries = new ArrayList<>();
        if (json.has("custom_animations")) {
            json.getAsJsonArray("custom_animations").forEach(e -> entries.add(new CustomAnimationEntry(e.getAsJsonObject())));
        }
        customAnimations = List.copyOf(entries);
        Map<String, String> options = new HashMap<>();
        object(json, "mix_preferred_options").entrySet().forEach(e -> options.put(e.getKey(), e.getValue().getAsString()));
        mixPreferredOptions = options;
        Map<String, Float> speeds = new HashMap<>();
        object(json, "clip_speeds").entrySet().forEach(e -> speeds.put(e.getKey(), e.getValue().getAsFloat()));
        clipSpeeds = speeds;
        tools = object(json, "tools");
    }

    private static JsonObject object(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonObject(key) : new JsonObject();
    }

    /** The entries in file order; the first matching one of a type wins. */
    public static List<CustomAnimationEntry> getCustomAnimations() {
        return customAnimations;
    }

    /** The clip option preferred for the stack's item, or null when none is set. */
    public static String getMixPreferredOptionForStack(ItemStack stack) {
        return mixPreferredOptions.get(ConfigJson.itemId(stack).toString());
    }

    /** Speed multiplier of the named clip; 1 when not listed. */
    public static float getClipSpeed(String clipName) {
        return clipSpeeds.getOrDefault(clipName, 1.0f);
    }

    /** The {@code tools} entry of the stack's item id, or null. */
    public static JsonObject getToolTuning(ItemStack stack) {
        return tools.getAsJsonObject(ConfigJson.itemId(stack).toString());
    }

    /**
     * One {@code custom_animations} entry: for the listed items (ids or "#tags"), play {@code clip}
     * for the animation {@code type} at {@code speed} (default 1), with its {@code flags}.
     */
    public static final class CustomAnimationEntry {
        public final List<String> items;
        public final String type;
        public final String clip;
        public final float speed;
        public final CustomFlags customFlags;

        CustomAnimationEntry(JsonObject json) {
            items = ConfigJson.strings(json.get("items"));
            type = string(json.get("type"));
            clip = string(json.get("clip"));
            speed = json.has("speed") ? json.get("speed").getAsFloat() : 1.0f;
            customFlags = new CustomFlags(Set.copyOf(ConfigJson.strings(json.get("flags"))));
        }

        private static String string(JsonElement element) {
            return element == null ? null : element.getAsString();
        }

        /** The stack's item id or one of its tags is in {@link #items}. */
        public boolean matches(ItemStack stack) {
            return BedrockItemSystem.matchesItemList(stack, items);
        }
    }

    /** An entry's {@code flags}, as read. */
    public record CustomFlags(Set<String> names) {
    }
}
