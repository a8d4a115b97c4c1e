package punchy.compat.iris;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * The light a held item gives off, as Iris asks it of an item; implemented on {@code Item}.
 */
public interface IrisItemLightProviderCompat {
    /** Light level 0-15 of the stack held by the player. */
    int getLightEmission(Player player, ItemStack stack);

    /** Light color, components 0-1. */
    Vector3f getLightColor(Player player, ItemStack stack);
}
