// Stand-in for Minecraft's ResourceManager.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

/**
 * Vanilla's interface also lists namespaces, packs and resource stacks.
 */
public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation id);

    List<Resource> m_213829_(ResourceLocation id);

    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}
