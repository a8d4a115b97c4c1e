/*
 * Lets Iris treat held items as light sources by implementing its provider interface on Item
 * through punchy$-prefixed methods. Emission is the larger of a block item's block emission and
 * the model-parts system's emission clamped to 0..15, and the colour is always white.
 */
package punchy.mixin.client;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Implements;
import org.spongepowered.asm.mixin.Interface;
import org.spongepowered.asm.mixin.Mixin;

import punchy.client.modelparts.ModelPartsSystem;
import punchy.compat.iris.IrisItemLightProviderCompat;

/**
 * Adds Iris light-emitter support for items.
 */
@Mixin(Item.class)
@Implements(@Interface(iface = IrisItemLightProviderCompat.class, prefix = "punchy$"))
public class ItemIrisLightMixin {
	/**
	 * Upper bound for model-parts emission, matching the 0..15 light level range.
	 */
	private static final int MAX_MODEL_EMISSION = 15;
	/**
	 * A single shared white (1, 1, 1) returned for every item and player.
	 */
	private static final Vector3f DEFAULT_COLOR = new Vector3f(1.0f, 1.0f, 1.0f);

	/**
	 * Worked examples: block value 0 with model value 20 gives 15; block value 7 with model value
	 * -3 gives 7.
	 */
	public int punchy$getLightEmission(Player player, ItemStack stack) {
		int vanilla = getVanillaEmission(stack);
		int modelEmission = getModelWorldEmission(player, stack);
		return Math.max(vanilla, clampEmission(modelEmission));
	}

	public Vector3f punchy$getLightColor(Player player, ItemStack stack) {
		return DEFAULT_COLOR;
	}

	/**
	 * Null stacks and non-block items give 0; block items report the emission of their block's
	 * default state.
	 */
	private static int getVanillaEmission(ItemStack stack) {
		if (stack == null) {
			return 0;
		}

		Item item = stack.m_41720_();
		if (item instanceof BlockItem blockItem) {
			return blockItem.m_40614_().m_49966_().m_60791_();
		}

		return 0;
	}

	/**
	 * A null player or stack gives 0 without asking the model-parts system.
	 */
	private static int getModelWorldEmission(Player player, ItemStack stack) {
		if (player == null || stack == null) {
			return 0;
		}

		return ModelPartsSystem.get().getModelWorldEmission(player, stack);
	}

	/**
	 * Negative and zero values become 0; anything above 15 becomes 15.
	 */
	private static int clampEmission(int emission) {
		if (emission <= 0) {
			return 0;
		}

		return Math.min(emission, MAX_MODEL_EMISSION);
	}
}
