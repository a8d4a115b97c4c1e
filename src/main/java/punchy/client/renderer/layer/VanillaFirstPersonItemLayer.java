package punchy.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a held item with vanilla's item renderer in the arm's third-person hand context, under
 * the pose the custom arm left on the stack.
 */
public final class VanillaFirstPersonItemLayer {
    public enum ToolKind { INGREDIENT, FOOD, TOOL }

    private static boolean rendering;

    private VanillaFirstPersonItemLayer() {
    }

    public static void render(ItemInHandRenderer renderer, LocalPlayer player, ItemStack stack, HumanoidArm arm,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        boolean left = arm == HumanoidArm.LEFT;
        rendering = true;
        try {
            renderer.m_269530_(player, stack,
                    left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    left, poseStack, buffers, light);
        } finally {
            rendering = false;
        }
    }

    /** True while {@link #render} draws, so its hand context may be turned to first person. */
    public static boolean isRendering() {
        return rendering;
    }
}
