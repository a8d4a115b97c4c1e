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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Reading of the config files, shared by both configs.
 */
final class ConfigJson {
    /**
     * The file's top-level object; empty when the file is missing or is not valid JSON, so every
     * key takes its default.
     */
    static JsonObject read(Path file) {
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
}
