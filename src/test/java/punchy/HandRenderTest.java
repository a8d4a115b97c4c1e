package punchy;

import static org.junit.jupiter.api.Assertions.*;
import static punchy.TestGame.*;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.CameraType;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Vertex;
import net.minecraft.client.renderer.block.model.*;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.*;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.*;
import punchy.client.render.PunchyArmRenderer;

class HandRenderTest {
    static final String ARM = "minecraft:textures/entity/player/wide/steve.png";
    static final Matrix4f NONE = new Matrix4f();
    static Item held;
    static String heldTexture;

    @AfterEach
    void dropModels() {
        MC.m_91291_().m_115103_().models.clear();
    }

    static List<Vertex> drawn(BufferSource b, String texture) {
        return b.recorded.entrySet().stream().filter(e -> e.getKey().texture().toString().equals(texture))
                .flatMap(e -> e.getValue().stream()).toList();
    }

    /** That texture's vertices in one frame. */
    static List<Vertex> drawn(String texture) {
        return drawn(frame(new PoseStack()), texture);
    }

    /** Holds the item; its texture. */
    static String hold(Item item) {
        held = item;
        MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        tick(10);
        return heldTexture = item.toString().replace(":", ":textures/item/") + ".png";
    }

    /** The held item with that model. */
    static List<Vertex> drawnWith(BakedModel model) {
        MC.m_91291_().m_115103_().models.put(held, model);
        return drawn(heldTexture);
    }

    static ItemTransform turnedX(float degrees) {
        return new ItemTransform(new Vector3f(degrees, 0, 0), new Vector3f(), new Vector3f(1));
    }

    /** Right hand contexts turned about x. */
    static ItemTransforms turned(float third, float first) {
        ItemTransforms t = new ItemTransforms();
        t.transforms.put(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, turnedX(third));
        t.transforms.put(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, turnedX(first));
        return t;
    }

    /** The pose the hand pass leaves while walking and bobbing. */
    static Matrix4f bobbed(LocalPlayer p) {
        p.f_19787_ = p.f_19867_ = 0.3f;
        p.f_36099_ = p.f_36100_ = 0.2f;
        PoseStack poseStack = new PoseStack();
        frame(poseStack);
        return poseStack.m_85850_().m_252922_();
    }

    @Test
    void customArmsReplaceVanillas() throws Exception {
        start();
        assertEquals(8, drawn(ARM).size()); // two custom arms, not vanilla's
    }

    @Test
    void vanillaKeepsTheHandsTheModLeaves() throws Exception {
        start();
        BufferSource b = new BufferSource();
        new ItemInHandRenderer(MC, MC.m_91290_(), MC.m_91291_()).m_109314_(0, new PoseStack(), b, new LocalPlayer(), 0);
        assertEquals(12, drawn(b, ARM).size()); // another player's
        MC.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        assertEquals(4, drawn(ARM).size());
        MC.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        MC.f_91080_ = new Screen();
        assertTrue(frame(new PoseStack()).recorded.isEmpty());
        start("{\"enabled\":false}", null);
        assertEquals(4, drawn(ARM).size());
        MC.f_91080_ = new Screen();
        assertTrue(frame(new PoseStack()).recorded.isEmpty());
        LocalPlayer p = start("{\"item_blacklist\":[\"minecraft:apple\"]}", null);
        String apple = hold(Items.f_42410_);
        assertEquals(4, drawn(apple).size()); // vanilla's
        assertEquals(4, drawn(ARM).size()); // the mod's off arm
        assertEquals(NONE, bobbed(p));
    }

    @Test
    void vanillaBobUndoneForWalkOrSprintSwing() throws Exception {
        LocalPlayer p = start();
        assertNotEquals(NONE, bobbed(p));
        p.f_19824_ = new Boat();
        assertEquals(NONE, bobbed(p));
        p = start("{\"enable_custom_walk\":false}", null);
        assertEquals(NONE, bobbed(p));
        p.m_6858_(true);
        tick(2);
        assertNotEquals(NONE, bobbed(p));
    }

    @Test
    void goatHornUseMaskedFromVanilla() throws Exception {
        start();
        String horn = hold(Items.f_220219_);
        MC.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        List<Vertex> idle = drawn(horn);
        use(InteractionHand.MAIN_HAND, true);
        assertEquals(idle, drawn(horn)); // not raised as in use
    }

    @Test
    void useBaselineTransformWhileUsedItemRenders() throws Exception {
        start();
        hold(Items.f_42411_);
        use(InteractionHand.MAIN_HAND, true);
        ItemTransforms base = turned(10, 10);
        List<Vertex> expected = drawnWith(() -> base);
        int[] lookups = {0};
        // The baseline's lookup comes first; later ones see a pulling override.
        assertEquals(expected, drawnWith(() -> lookups[0]++ == 0 ? base : turned(70, 70)));
        assertNull(PunchyArmRenderer.getBaselineUseTransform());
    }

    @Test
    void thirdPersonContextTurnedFirstPersonOnDivergingUp() throws Exception {
        start();
        hold(Items.f_42383_);
        List<Vertex> first = drawnWith(() -> turned(0, 0));
        assertEquals(first, drawnWith(() -> turned(90, 0)));
        assertNotEquals(first, drawnWith(() -> turned(30, 0)));
        hold(Items.f_42410_); // food keeps its context
        assertNotEquals(drawnWith(() -> turned(0, 0)), drawnWith(() -> turned(90, 0)));
    }
}
