// Stand-in for Minecraft's EnchantmentHelper.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        // Reads the stub's id-to-level compound, not Minecraft's enchantment list.
        return stack.m_41783_() == null ? 0 : stack.m_41783_().m_128469_("Enchantments").m_128451_(enchantment.id().toString());
    }
}
