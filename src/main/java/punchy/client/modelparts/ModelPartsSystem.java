package punchy.client.modelparts;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import punchy.client.bedrockitems.BedrockItemDefinition;
import punchy.client.bedrockitems.BedrockItemSystem;
import punchy.config.PunchyConfig;

/** What resource-pack model parts add to an item beyond its looks. */
public final class ModelPartsSystem {
    private static final ModelPartsSystem INSTANCE = new ModelPartsSystem();

    private ModelPartsSystem() {
    }

    public static ModelPartsSystem get() {
        return INSTANCE;
    }

    /** The applying definition's world_emission; 0 when none applies or model parts are disabled. */
    public int getModelWorldEmission(Player player, ItemStack stack) {
        if (PunchyConfig.disableResourcePackModelParts()) {
            return 0;
        }
        BedrockItemDefinition def = BedrockItemSystem.get().resolveDefinition(stack);
        return def != null ? def.getWorldEmission() : 0;
    }
}
