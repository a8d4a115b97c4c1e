// Stand-in for Minecraft's RenderType.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(ResourceLocation texture) {
    public static RenderType m_110446_(ResourceLocation texture) {
        return new RenderType(texture);
    }

    /**
     * This gives a type equal to the one above, unlike Minecraft.
     */
    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType(texture);
    }
}
