/*
 * Draws a loaded Bedrock item model into the current pose stack. It picks the hand's item
 * animation clip and time, then publishes the arm's slime physics matrix through
 * BedrockItemSystem. It optionally applies the definition's display transform. For each bone it
 * replays the parent chain and the bone's own pivot transform, then emits six textured quads per
 * cube. The published physics matrix is cleared before render returns.
 */
package punchy.client.bedrockitems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import punchy.client.animation.ItemAnimationManager;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.client.render.ToolTuning;

/** Draws a Bedrock item definition's geometry, posed by its item animation and slime bone physics. */
public final class BedrockItemRenderer {
    /** Corners of each face (bit 1: high x, 2: high y, 4: high z), top-left, bottom-left, bottom-right, top-right. */
    private static final int[][] FACES = {{7, 5, 1, 3}, {3, 1, 0, 2}, {2, 0, 4, 6}, {6, 4, 5, 7}, {2, 6, 7, 3}, {1, 5, 4, 0}};
    /**
     * Normal per face, in the same order as FACES: east, north, west, south, up, down. For
     * example, FACES[0] uses only corners with bit 1 set, the high-x side.
     */
    private static final float[][] NORMALS = {{1, 0, 0}, {0, 0, -1}, {-1, 0, 0}, {0, 0, 1}, {0, 1, 0}, {0, -1, 0}};

    private BedrockItemRenderer() {
    }

    /** False when the definition has no geometry; otherwise draws it and answers true. */
    public static boolean render(BedrockItemDefinition def, ItemStack stack, LocalPlayer player, HumanoidArm arm,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTicks, boolean applyDisplay) {
        BedrockItemDefinition.Geometry geometry = def.getGeometry();
        if (geometry == null) {
            return false;
        }
        // The arm matching the player's main arm is the main hand; the other arm is the off hand.
        InteractionHand hand = arm == player.m_5737_() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        AnimationClip clip = itemClip(def, hand);
        float time = BedrockItemAnimationManager.getAnimationTime(hand, partialTicks);
        // The clock is wrapped only for looping clips or looping hand animations. For example, a 2
        // s clip at 5.3 s samples at 1.3 s; otherwise time keeps growing past the length.
        if (clip != null && clip.getLength() > 0 && (clip.isLooping() || ItemAnimationManager.isLooping(hand))) {
            time %= clip.getLength();
        }
        // Set to null when the stack has no slime bone physics, which makes Pass skip the physics
        // step on every bone.
        BedrockItemSystem.setCurrentPhysicsDelta(arm,
                BedrockItemSystem.get().hasSlimeBonePhysics(stack) ? physicsDelta(arm, partialTicks) : null);
        VertexConsumer out = buffer.m_6299_(RenderType.m_110458_(def.getTexture()));
        // Tool bone physics is parsed from the stack on every render call and combined with the
        // definition's own slime bones.
        Pass pass = new Pass(poseStack, def, clip, time, BedrockItemSystem.getCurrentPhysicsDelta(arm),
                BedrockItemDefinition.parseBonePhysics(ToolTuning.getSpecificBonePhysics(stack)));

        // Matched by the pop before clearPhysicsDelta, so the display and pixel scaling never leak
        // to the caller.
        poseStack.m_85836_();
        if (applyDisplay) {
            // Mirrored for the left arm, as vanilla's item transforms are.
            BedrockItemDefinition.Display display = def.getDisplay();
            Vector3f r = display.rotation();
            float side = arm == HumanoidArm.LEFT ? -1 : 1;
            Vector3f t = display.translation();
            // Translation is in pixels, hence the division by 16. On the left arm x translation
            // and the y and z rotations flip sign; for example, a translation x of 2 becomes
            // -0.125 blocks.
            poseStack.m_252880_(side * t.x / 16, t.y / 16, t.z / 16);
            poseStack.m_252781_(new Quaternionf().rotationXYZ(rad(r.x), rad(side * r.y), rad(side * r.z)));
            poseStack.m_85841_(display.scale().x, display.scale().y, display.scale().z);
        }
        // Geometry is in pixels.
        poseStack.m_85841_(1 / 16f, 1 / 16f, 1 / 16f);
        // Bones are drawn in file order. Each bone gets its own push and pop, and applyBone
        // replays that bone's whole parent chain inside it.
        for (BedrockItemDefinition.Bone bone : geometry.bones().values()) {
            poseStack.m_85836_();
            pass.applyBone(geometry, bone);
            for (BedrockItemDefinition.Cube cube : bone.cubes()) {
                drawCube(poseStack.m_85850_(), out, cube, geometry, packedLight);
            }
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
        // Clearing after drawing leaves no stale delta for this arm until the next render call.
        BedrockItemSystem.clearCurrentPhysicsDelta(arm);
        return true;
    }

    /** The item_animations clip for the hand's item animation type, else its idle clip. */
    private static AnimationClip itemClip(BedrockItemDefinition def, InteractionHand hand) {
        String type = ItemAnimationManager.getType(hand);
        // Falls back to the idle clip when the hand has no type or the definition maps none for
        // it.
        String name = type != null ? def.getItemAnimations().get(type) : null;
        if (name == null) {
            name = def.getItemAnimations().get("idle");
        }
        // Null when neither a typed clip nor an idle clip is named, and then bones keep their rest
        // pose.
        return name != null ? PunchyAnimationManager.resolveCustomClip(name) : null;
    }

    /** Sway from the axol spring (rotation), then squash from the puffer spring (y stretch, x/z thinning). */
    private static Matrix4f physicsDelta(HumanoidArm arm, float partialTicks) {
        BedrockAxolPhysicsStateMachine.FeedbackPose sway = BedrockItemSystem.get().getAxolPhysicsPose(arm, partialTicks);
        float squash = BedrockItemSystem.get().getPufferPhysicsPose(arm, partialTicks).squash();
        // For example, a squash of 0.2 scales y by 1.2 and x and z by 0.9 each, after the yaw and
        // then pitch sway rotations.
        return new Matrix4f().rotateY(rad(sway.yawDegrees())).rotateX(rad(sway.pitchDegrees()))
                .scale(1 - squash / 2, 1 + squash, 1 - squash / 2);
    }

    /** Slime bones: those of the definition's bone_physics and of the stack's tool bone_physics. */
    private record Pass(PoseStack poseStack, BedrockItemDefinition def, AnimationClip clip, float time, Matrix4f delta,
            Map<String, BedrockItemDefinition.BonePhysicsSpec> toolBones) {
        /** Parents first, then this bone about its pivot: animated position, slime bone physics delta, rotation, scale. */
        void applyBone(BedrockItemDefinition.Geometry geometry, BedrockItemDefinition.Bone bone) {
            // The parent is applied first, so its transform sits outermost and children inherit
            // it. A parent name not found in the bones map is treated as a root.
            BedrockItemDefinition.Bone parent = bone.parent() != null ? geometry.bones().get(bone.parent()) : null;
            if (parent != null) {
                applyBone(geometry, parent);
            }
            // Copied so adding the animated rotation does not change the geometry's stored bone
            // rotation.
            Vector3f rotation = new Vector3f(bone.rotation());
            Vector3f scale = null;
            if (clip != null) {
                Vector3f position = clip.samplePosition(bone.name(), time);
                Vector3f animated = clip.sampleRotation(bone.name(), time);
                scale = clip.sampleScale(bone.name(), time);
                if (position != null) {
                    // Animated position is applied before moving to the pivot, with x negated to
                    // match the mirrored geometry.
                    poseStack.m_252880_(-position.x, position.y, position.z);
                }
                if (animated != null) {
                    rotation.add(-animated.x, -animated.y, animated.z);
                }
            }
            Vector3f pivot = bone.pivot();
            // Moving to the pivot, transforming, then moving back by -pivot makes the physics
            // delta, rotation and scale act about the pivot.
            poseStack.m_252880_(pivot.x, pivot.y, pivot.z);
            BedrockItemDefinition.BonePhysicsSpec tool = toolBones.get(bone.name());
            // Only slime bones, from the definition or the tool, take the delta. Their children
            // get it too, because applyBone replays the parent.
            if (delta != null && (def.isSlimeBone(bone.name()) || tool != null && tool.enableSlimePhysics())) {
                poseStack.m_252931_(delta);
            }
            // Z is applied first, then Y, then X.
            poseStack.m_252781_(new Quaternionf().rotationZYX(rad(rotation.z), rad(rotation.y), rad(rotation.x)));
            if (scale != null) {
                poseStack.m_85841_(scale.x, scale.y, scale.z);
            }
            poseStack.m_252880_(-pivot.x, -pivot.y, -pivot.z);
        }
    }

    /** Six quads with Bedrock box UVs: east, north, west, south strips below the up and down faces. */
    private static void drawCube(PoseStack.Pose pose, VertexConsumer out, BedrockItemDefinition.Cube cube,
            BedrockItemDefinition.Geometry geometry, int light) {
        Vector3f from = cube.from();
        float w = cube.size().x, h = cube.size().y, d = cube.size().z, u = cube.u(), v = cube.v();
        // For each face: u origin, v origin, width and height in texture pixels. For example, with
        // w 4, h 6, d 2 at (0, 0), east covers u 0..2 and v 2..8, north u 2..6, west u 6..8, south
        // u 8..12, up u 2..6 and v 0..2, and down u 6..10.
        float[][] uv = {{u, v + d, d, h}, {u + d, v + d, w, h}, {u + d + w, v + d, d, h},
                {u + 2 * d + w, v + d, w, h}, {u + d, v, w, d}, {u + d + w, v, w, d}};
        for (int f = 0; f < 6; f++) {
            // The normal is renormalized because the display scale, squash and 1/16 scaling change
            // its length.
            Vector3f n = pose.m_252943_().transform(new Vector3f(NORMALS[f][0], NORMALS[f][1], NORMALS[f][2])).normalize();
            for (int c = 0; c < 4; c++) {
                int k = FACES[f][c];
                // Bit 1 adds the width on x, bit 2 the height on y, and bit 4 the depth on z,
                // picking the cube corner.
                Vector4f p = pose.m_252922_().transform(new Vector4f(from.x + ((k & 1) != 0 ? w : 0),
                        from.y + ((k & 2) != 0 ? h : 0), from.z + ((k & 4) != 0 ? d : 0), 1));
                // Corners 2 and 3 take the right edge of the strip and corners 1 and 2 its bottom
                // edge. The results are divided by the texture size to give 0..1 coordinates.
                float cu = uv[f][0] + (c >= 2 ? uv[f][2] : 0);
                float cv = uv[f][1] + (c == 1 || c == 2 ? uv[f][3] : 0);
                out.m_5954_(p.x, p.y, p.z, 1, 1, 1, 1, cu / geometry.textureWidth(), cv / geometry.textureHeight(),
                        OverlayTexture.f_118083_, light, n.x, n.y, n.z);
            }
        }
    }

    private static float rad(float degrees) {
        return (float) Math.toRadians(degrees);
    }
}
