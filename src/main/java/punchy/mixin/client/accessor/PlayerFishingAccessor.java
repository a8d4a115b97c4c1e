package punchy.mixin.client.accessor;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the player's cast fishing hook.
 */
@Mixin(Player.class)
public interface PlayerFishingAccessor {
    /** The hook in the water, or null when the rod is not cast. */
    @Accessor("fishing")
    FishingHook punchy$getFishing();
}
