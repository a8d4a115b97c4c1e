// Stand-in for Minecraft's Items.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Registers only these twelve items; goat horn and brush are plain items here, not Minecraft's
 * instrument and brush item classes.
 */
public final class Items {
    public static final Item f_41852_ = register("air", new Item(0, false, 0));
    public static final Item f_42398_ = register("stick", new Item(0, false, 0));
    public static final Item f_42410_ = register("apple", new Item(0, true, 32));
    public static final Item f_42383_ = register("iron_sword", new Item(250, false, 0));
    public static final Item f_42054_ = register("glowstone", new BlockItem(new Block(15)));
    public static final Item f_42411_ = register("bow", new BowItem());
    public static final Item f_42717_ = register("crossbow", new CrossbowItem());
    public static final Item f_42713_ = register("trident", new TridentItem());
    public static final Item f_42523_ = register("fishing_rod", new FishingRodItem());
    public static final Item f_42740_ = register("shield", new ShieldItem());
    public static final Item f_220219_ = register("goat_horn", new Item(0, false, 140));
    public static final Item f_271356_ = register("brush", new Item(64, false, 200));

    private static Item register(String id, Item item) { return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), item); }
}
