/*
 * Hooks the start of ItemTransform.apply so that, whenever PunchyArmRenderer returns a baseline
 * use transform, each item pose comes from that baseline.
 */
package punchy.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.block.model.ItemTransform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import punchy.client.render.PunchyArmRenderer;

/** While a use baseline is installed, any item transform applies the baseline instead of itself. */
@Mixin(ItemTransform.class)
public class ItemTransformMixin {
    @Inject(method = "apply", at = @At("HEAD"), cancellable = true)
    private void punchy$applyBaseline(boolean leftHand, PoseStack poseStack, CallbackInfo ci) {
        ItemTransform baseline = PunchyArmRenderer.getBaselineUseTransform();
        // Comparing against this lets the baseline's own nested apply call run its real transform
        // instead of redirecting to itself forever; cancelling then skips the item's own
        // transform.
        if (baseline != null && baseline != (Object) this) {
            baseline.m_111763_(leftHand, poseStack);
            ci.cancel();
        }
    }
}
