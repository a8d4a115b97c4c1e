package punchy.util;

import net.minecraft.world.item.ItemStack;

/**
 * Stack comparison under its later name.
 */
public final class ItemStackCompat {
    /** Same item and equal tags (1.20.1 {@code isSameItemSameTags}). */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return ItemStack.m_150942_(a, b);
    }
}
