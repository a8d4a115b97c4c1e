package punchy.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

/**
 * Reading of the config files and matching of their item lists, shared by both configs.
 */
final class ConfigJson {
    /**
     * The file's top-level object; empty when the file is missing or is not valid JSON, so every
     * key takes its default.
     */
    static JsonObject read(Path file) {
        if (!Files.exists(file)) {
            return new JsonObject();
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    static boolean flag(JsonObject json, String key, boolean fallback) {
        return json.has(key) ? json.get(key).getAsBoolean() : fallback;
    }

    /** The strings of a JSON array; empty when the key is missing. */
    static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        if (array != null) {
            array.getAsJsonArray().forEach(e -> out.add(e.getAsString()));
        }
        return List.copyOf(out);
    }

    static ResourceLocation itemId(ItemStack stack) {
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
    }

    /**
     * True when the stack's item id is listed ("stick" means "minecraft:stick"), or the item is in a
     * listed "#tag". An empty stack matches nothing.
     */
    static boolean matches(ItemStack stack, List<String> items) {
        if (stack.m_41619_()) {
            return false;
        }
        ResourceLocation id = itemId(stack);
        for (String item : items) {
            if (item.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.m_135820_(item.substring(1));
                if (tag != null && stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, tag))) {
                    return true;
                }
            } else if (id.equals(ResourceLocation.m_135820_(item))) {
                return true;
            }
        }
        return false;
    }
}
