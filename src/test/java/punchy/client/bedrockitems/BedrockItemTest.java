/*
 * Tests the Bedrock-style item models by drawing items through BedrockItemSystem into a fresh
 * BufferSource and counting the recorded vertices, 24 per cube, with -1 for a refusal. The tests
 * cover which stacks get a model and which state variant wins (in use, cast). They cover slime
 * bone physics taken from a model's definition or from the tools tuning, and how a client tick
 * advances the item clock and the sway and squash physics. They also cover how
 * disable_resource_pack_model_parts turns all of this off, and the light an item reports through
 * the Iris compat interface. state and turnAndTick capture the clock and physics values on either
 * side of one tick after a turn and a rise.
 */
package punchy.client.bedrockitems;

import static org.junit.jupiter.api.Assertions.*;
import static punchy.TestGame.*;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Vertex;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Block;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import punchy.compat.iris.IrisItemLightProviderCompat;

class BedrockItemTest {
    static final BedrockItemSystem SYS = BedrockItemSystem.get();
    static final HumanoidArm R = HumanoidArm.RIGHT;
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    static final String WAND = "punchy:textures/item/wand.png";

    static ItemStack wand() {
        return new ItemStack(Items.f_42398_).m_41714_(Component.m_237113_("Wand"));
    }

    /** Vertices tryRenderItem draws (24 a cube), -1 if refused. */
    static int draw(ItemStack stack, HumanoidArm arm) {
        BufferSource b = new BufferSource();
        boolean drawn = SYS.tryRenderItem(stack, MC.f_91074_, arm, new PoseStack(), b, 0, 0, true);
        // The vertex lists of every render type recorded in b are summed, so a model spread over
        // several buffers still counts in full.
        return drawn ? b.recorded.values().stream().mapToInt(List::size).sum() : -1;
    }

    static int light(ItemStack s) {
        return ((IrisItemLightProviderCompat) (Object) s.m_41720_()).getLightEmission(MC.f_91074_, s);
    }

    @Test
    void refusalsAndStateVariants() throws Exception {
        LocalPlayer p = start();
        hold(wand());
        assertEquals(48, drawn(WAND).size()); // the hand pass draws the wand's two cubes
        ItemStack stick = new ItemStack(Items.f_42398_);
        assertEquals(-1, draw(stick, R)); // blocked by the named one
        assertEquals(-1, draw(new ItemStack(Items.f_42410_), R));
        ItemStack w = p.m_21205_();
        assertTrue(SYS.hasUseStateModel(w));
        p.m_6672_(MAIN);
        assertEquals(24, draw(w, R)); // using: one cube
        assertEquals(48, draw(w, HumanoidArm.LEFT)); // not the arm in use
        p.f_36083_ = new FishingHook();
        assertEquals(48, draw(w, R)); // cast outranks using (no cast state in the pack)
    }

    /** An apple model (the wand's geometry, display x 4, no bone_physics) whose tools entry makes its tip slime. */
    @Test
    void slimeBonesFromDefinitionOrToolTuning() throws Exception {
        // Tuning gives the apple a handle that is not slime and a slime tip, and marks a bone a of
        // the bow as not slime.
        LocalPlayer p = start(null, "{\"tools\":{\"minecraft:apple\":{\"bone_physics\":"
                + "{\"handle\":{\"slime\":false},\"tip\":{\"slime\":true}}},"
                + "\"minecraft:bow\":{\"bone_physics\":{\"a\":{\"slime\":false}}}}}");
        // The reload adds an apple model that reuses the wand's geometry under its own texture,
        // shifted 4 along x for display.
        reload(pack("bedrock_items/apple.json", "{\"items\":[\"minecraft:apple\"],"
                + "\"geometry\":\"punchy:geometry/wand.geo.json\",\"texture\":\"t:apple.png\",\"display\":{\"translation\":[4,0,0]}}"));
        // The wand's item has no tools entry, so true here comes from the wand's own definition.
        assertTrue(SYS.hasSlimeBonePhysics(wand()));
        assertTrue(SYS.hasSlimeBonePhysics(new ItemStack(Items.f_42410_)));
        assertFalse(SYS.hasSlimeBonePhysics(new ItemStack(Items.f_42411_)));
        // The same item without the Wand name gets no slime bones.
        assertFalse(SYS.hasSlimeBonePhysics(new ItemStack(Items.f_42398_)));
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42410_));
        hold(new ItemStack(Items.f_42410_));
        // Both hands hold the apple, so the list holds two apples of two cubes each, with the
        // handle cube first.
        List<Vertex> before = drawn("t:apple.png");
        // The left hand's display is mirrored, so the two apples sit symmetric about the view's centre.
        assertEquals(0, before.stream().mapToDouble(Vertex::x).sum(), 1e-3);
        // One tick after a turn and a rise is enough to move the slime tip.
        turnAndTick(p);
        List<Vertex> after = drawn("t:apple.png");
        assertEquals(before.subList(0, 24), after.subList(0, 24)); // the handle stays
        assertNotEquals(before.subList(24, 48), after.subList(24, 48)); // the tip sways
    }

    /** Item clock, right arm sway and squash. */
    static float[] state() {
        return new float[] {BedrockItemAnimationManager.getAnimationTime(MAIN, 0),
            SYS.getAxolPhysicsPose(R, 1).yawDegrees(), SYS.getPufferPhysicsPose(R, 1).squash()};
    }

    /** The state, then a tick after a 40 degree turn and 1 block rise. */
    static float[] turnAndTick(LocalPlayer p) {
        float[] before = state();
        p.m_146922_(p.m_146908_() + 40);
        p.m_6034_(0, p.m_20186_() + 1, 0);
        tick(1);
        return before;
    }

    @Test
    void tickAdvancesClockAndPhysics() throws Exception {
        LocalPlayer p = start();
        // Forty ticks run first; then the tick after the turn is compared with the state just
        // before it.
        tick(40);
        float[] a = turnAndTick(p), b = state();
        // The item clock advances by 0.05 per tick, so 20 ticks add 1.
        assertEquals(a[0] + 0.05f, b[0], 1e-4);
        // The 40 degree turn and 1 block rise lower the right arm's sway yaw by more than 5
        // degrees and its squash by more than 0.1 within one tick.
        assertTrue(b[1] < a[1] - 5 && b[2] < a[2] - 0.1f);
    }

    @Test
    void modelPartsDisabledTurnsItAllOff() throws Exception {
        start(); // loads the wand
        LocalPlayer p = start("{\"disable_resource_pack_model_parts\":true}", null);
        // With model parts disabled, neither the clock nor the physics move across a tick.
        assertArrayEquals(turnAndTick(p), state());
        // The wand is then refused and reports no use state, no slime bones and no light.
        assertEquals(-1, draw(wand(), R));
        assertFalse(SYS.hasUseStateModel(wand()));
        assertFalse(SYS.hasSlimeBonePhysics(wand()));
        assertEquals(0, light(wand()));
    }

    @Test
    void irisLightIsBlockOrCappedModelEmission() throws Exception {
        LocalPlayer p = start();
        // Model emission is capped at 15, so the wand's 20 comes out as 15.
        assertEquals(15, light(wand())); // world_emission 20
        // A block item reports its block's light, 7 for this block.
        assertEquals(7, light(new ItemStack(new BlockItem(new Block(7)))));
        // The unnamed item has no model and gives 0.
        assertEquals(0, light(new ItemStack(Items.f_42398_)));
        // The light colour is white, (1, 1, 1), for the wand.
        assertEquals(new Vector3f(1), ((IrisItemLightProviderCompat) (Object) Items.f_42398_).getLightColor(p, wand()));
    }
}
