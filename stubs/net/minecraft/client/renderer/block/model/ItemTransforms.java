// Stand-in for Minecraft's ItemTransforms.
package net.minecraft.client.renderer.block.model;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemTransforms {
    /** Stand-in: the transforms a caller sets (vanilla reads them from the model JSON). */
    public final Map<ItemDisplayContext, ItemTransform> transforms = new EnumMap<>(ItemDisplayContext.class);

    public ItemTransform m_269404_(ItemDisplayContext context) { return transforms.getOrDefault(context, ItemTransform.f_111754_); }
}
