// Stand-in for Minecraft's ItemModelShaper.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemModelShaper {
    /** Stand-in: the models a caller sets (vanilla bakes them from resources). */
    public final Map<Item, BakedModel> models = new HashMap<>();

    public BakedModel m_109406_(ItemStack stack) { return models.getOrDefault(stack.m_41720_(), ItemTransforms::new); }
}
