package punchy.util;

import net.minecraft.resources.ResourceLocation;

/**
 * Resource location creation under its later name.
 */
public final class ResourceLocationCompat {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }
}
