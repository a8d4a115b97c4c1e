package punchy.client.render;

import net.minecraft.world.item.ItemStack;

import punchy.client.renderer.layer.VanillaFirstPersonItemLayer.ToolKind;

/** Sorts a held item into food (edible), tool (damageable) or the caller's fallback. */
public final class ToolKindResolver {
    private ToolKindResolver() {
    }

    public static ToolKind resolveItemKind(ItemStack stack, ToolKind fallback) {
        if (stack.m_41720_().m_41472_()) {
            return ToolKind.FOOD;
        }
        return stack.m_41763_() ? ToolKind.TOOL : fallback;
    }
}
