// Stand-in for Minecraft's BakedModel.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.model.ItemTransforms;

@FunctionalInterface
public interface BakedModel {
    ItemTransforms m_7442_();
}
