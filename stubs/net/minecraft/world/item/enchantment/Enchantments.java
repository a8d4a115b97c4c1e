// Stand-in for Minecraft's Enchantments.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    public static final Enchantment f_44957_ = new Enchantment(new ResourceLocation("riptide"));
    public static final Enchantment f_44955_ = new Enchantment(new ResourceLocation("loyalty"));
}
