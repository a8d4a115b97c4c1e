// Stand-in for Minecraft's ItemRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.ItemModelShaper;

public class ItemRenderer {
    private final ItemModelShaper itemModelShaper = new ItemModelShaper();

    public ItemModelShaper m_115103_() {
        return itemModelShaper;
    }
}
