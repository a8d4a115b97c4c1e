// Stand-in for Minecraft's BuiltInRegistries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * Starts empty, unlike Minecraft's.
     */
    public static final Registry<Item> f_257033_ = new Registry<>();
}
