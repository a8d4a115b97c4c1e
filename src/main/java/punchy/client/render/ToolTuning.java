package punchy.client.render;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.world.item.ItemStack;

import punchy.config.PunchyTuningConfig;

/**
 * Per-tool settings from the tuning file's {@code tools} section.
 */
public final class ToolTuning {
    /** The {@code bone_physics} of the stack's tools entry, or null. */
    public static JsonElement getSpecificBonePhysics(ItemStack stack) {
        JsonObject tool = PunchyTuningConfig.getToolTuning(stack);
        return tool == null ? null : tool.get("bone_physics");
    }
}
