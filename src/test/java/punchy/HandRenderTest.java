/*
 * Renders first-person frames through vanilla's hand pass and counts or compares the recorded
 * vertices per texture, to see which arms and items the mod draws and which it leaves to vanilla.
 * Fixtures hold an item, swap its baked model for one with chosen display transforms, and read
 * back the pose the pass leaves on the stack.
 */
package punchy;

import static org.junit.jupiter.api.Assertions.*;
import static punchy.TestGame.*;

import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.client.CameraType;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Vertex;
import net.minecraft.client.renderer.block.model.*;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.*;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.*;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.render.PunchyArmRenderer;
import punchy.client.state.TridentStateMachine;

class HandRenderTest {
    /**
     * The player arm texture. The assertions count four vertices per arm under it, so 8 means both
     * arms and 4 means one.
     */
    static final String ARM = "minecraft:textures/entity/player/wide/steve.png";
    static final Matrix4f NONE = new Matrix4f();
    /**
     * Set by hold and read by drawnWith, so drawnWith needs a hold earlier in the same test.
     */
    static Item held;
    static String heldTexture;

    @AfterEach
    void dropModels() {
        // drawnWith puts models into the shared item renderer's map, so each test clears them to
        // keep later tests on the default models.
        MC.m_91291_().m_115103_().models.clear();
    }

    /** The texture vanilla draws the item with. */
    static String texture(Item item) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
        // For a registry id ns:path this gives ns:textures/item/path.png, the key that drawn
        // filters on.
        return id.m_135827_() + ":textures/item/" + id.m_135815_() + ".png";
    }

    /** Holds the item; its texture. */
    static String hold(Item item) {
        held = item;
        MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        tick(10);
        return heldTexture = texture(item);
    }

    /** The held item with that model. */
    static List<Vertex> drawnWith(BakedModel model) {
        // Replaces the held item's model in the shared renderer, then draws one frame and keeps
        // only the held texture's vertices.
        MC.m_91291_().m_115103_().models.put(held, model);
        return drawn(heldTexture);
    }

    static ItemTransform turnedX(float degrees) {
        // Rotation in degrees about x only, with no translation and unit scale.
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
        // The pose left on the stack after the hand pass; NONE means nothing stayed applied.
        return poseStack.m_85850_().m_252922_();
    }

    @Test
    void customArmsReplaceVanillas() throws Exception {
        start();
        List<Vertex> rest = drawn(ARM);
        assertEquals(8, rest.size()); // two custom arms, not vanilla's
        // Clip positions are pixels: through equip and use_trident each arm stays near its rest place.
        MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42713_));
        // Thirty ticks cover the equip after the item change and, from tick 12, the use clip;
        // every vertex of both arms must stay within one unit of its rest place on every tick.
        for (int t = 0; t < 30; t++) {
            if (t == 12) {
                use(InteractionHand.MAIN_HAND, true);
            }
            tick(1);
            List<Vertex> posed = drawn(ARM);
            for (int i = 0; i < 8; i++) {
                Vertex a = rest.get(i), b = posed.get(i);
                assertTrue(new Vector3f(a.x(), a.y(), a.z()).distance(b.x(), b.y(), b.z()) < 1, "tick " + t);
            }
        }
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
        // With the mod disabled by config, the first-person frame draws one arm, and an open
        // screen still blocks all drawing.
        start("{\"enabled\":false}", null);
        assertEquals(4, drawn(ARM).size());
        MC.f_91080_ = new Screen();
        assertTrue(frame(new PoseStack()).recorded.isEmpty());
        // A blacklisted main-hand item goes to vanilla while the mod keeps the off arm, and the
        // pose stack still ends at identity.
        LocalPlayer p = start("{\"item_blacklist\":[\"minecraft:apple\"]}", null);
        String apple = hold(Items.f_42410_);
        assertEquals(4, drawn(apple).size()); // vanilla's
        assertEquals(4, drawn(ARM).size()); // the mod's off arm
        assertEquals(NONE, bobbed(p));
    }

    @Test
    void vanillaBobUndoneForWalkOrSprintSwing() throws Exception {
        LocalPlayer p = start();
        // With default settings the frame leaves a pose; riding a Boat or turning
        // enable_custom_walk off leaves identity, and calling m_6858_(true) and then ticking
        // brings a pose back.
        assertNotEquals(NONE, bobbed(p));
        p.f_19824_ = new Boat();
        assertEquals(NONE, bobbed(p));
        p = start("{\"enable_custom_walk\":false}", null);
        assertEquals(NONE, bobbed(p));
        p.m_6858_(true);
        tick(2);
        assertNotEquals(NONE, bobbed(p));
    }

    /** With no equip clip, vanilla draws a changed item for its lower-and-raise, and a horn in use there is masked. */
    @Test
    void itemChangeWithoutEquipClipHandedToVanillaHornMasked() throws Exception {
        start();
        // The example pack's clips alone: use_goat_horn, but no equip.
        PunchyAnimationManager.reload(new MultiPackResourceManager("punchy", List.of(Path.of("example/pack"))) {
            @Override
            public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
                // The wrapped listing call ANDs the caller's filter with a path suffix check
                // before delegating.
                return super.m_214159_(path, filter.and(id -> !id.m_135815_().endsWith("clips.json")));
            }
        });
        // Cleared so an equip block left by an earlier test cannot change how this item change is
        // handled.
        TridentStateMachine.clearRecentActionEquipBlock();
        MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_220219_));
        tick(1);
        String horn = texture(Items.f_220219_);
        List<Vertex> idle = drawn(horn);
        assertEquals(4, idle.size()); // vanilla's
        assertEquals(4, drawn(ARM).size()); // the mod's off arm
        use(InteractionHand.MAIN_HAND, true);
        tick(1);
        assertEquals(idle, drawn(horn)); // not raised as in use
        tick(5);
        assertEquals(8, drawn(ARM).size()); // both arms the mod's again
    }

    @Test
    void useBaselineTransformWhileUsedItemRenders() throws Exception {
        start();
        hold(Items.f_42411_);
        use(InteractionHand.MAIN_HAND, true);
        // The expected vertices come from the frame's own renderer, with the model turned 10
        // degrees in both right-hand contexts.
        List<Vertex> expected = drawnWith(() -> turned(10, 10));
        // The frame's item renderer draws the pulling model; the baseline is the base model's.
        ItemRenderer pulling = new ItemRenderer();
        pulling.m_115103_().models.put(held, () -> turned(70, 70));
        BufferSource b = new BufferSource();
        // This pass uses the pulling renderer, whose model is turned 70 degrees, yet its vertices
        // must match the 10-degree base model.
        new ItemInHandRenderer(MC, MC.m_91290_(), pulling).m_109314_(0.5f, new PoseStack(), b, MC.f_91074_, 0xF000F0);
        assertEquals(expected, drawn(b, heldTexture));
        assertNull(PunchyArmRenderer.getBaselineUseTransform());
    }

    @Test
    void thirdPersonContextTurnedFirstPersonOnDivergingUp() throws Exception {
        start();
        hold(Items.f_42383_);
        // For this item, a 90-degree third-person turn draws the same as 0 degrees, while 30
        // degrees changes the result.
        List<Vertex> first = drawnWith(() -> turned(0, 0));
        assertEquals(first, drawnWith(() -> turned(90, 0)));
        assertNotEquals(first, drawnWith(() -> turned(30, 0)));
        hold(Items.f_42410_); // food keeps its context
        assertNotEquals(drawnWith(() -> turned(0, 0)), drawnWith(() -> turned(90, 0)));
    }
}
