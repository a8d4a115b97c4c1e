// Stand-in for Minecraft's Registry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new HashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public ResourceLocation m_7981_(T value) { return keys.get(value); }

    /** Stand-in: registers an entry under its id. */
    public T register(ResourceLocation id, T value) {
        keys.put(value, id);
        return value;
    }

    /** Stand-in: binds an entry to a tag (vanilla loads tags from data packs). */
    public void bindTag(TagKey<T> tag, T value) { tags.computeIfAbsent(tag, t -> new HashSet<>()).add(value); }

    /** Stand-in: the entry is bound to the tag. */
    public boolean isInTag(T value, TagKey<T> tag) { return tags.getOrDefault(tag, Set.of()).contains(value); }
}
