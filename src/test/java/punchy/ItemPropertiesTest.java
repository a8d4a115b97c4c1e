/*
 * Reads item property functions, as item models would, for stacks in use, to check where the mod
 * holds back or masks vanilla's values and where it leaves them alone. Most tests hold a new
 * stack, tick past the item change, start using it, then tick to points on a clip's timeline. The
 * suppressor's force is reset after every test so it cannot leak into the next.
 */
package punchy;

import static org.junit.jupiter.api.Assertions.*;
import static punchy.TestGame.*;

import net.minecraft.client.CameraType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.*;
import punchy.client.render.UseAnimationSuppressor;

class ItemPropertiesTest {
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    @AfterEach
    void release() {
        UseAnimationSuppressor.force(false);
    }

    /** Holds a new stack of the item and uses it. */
    static ItemStack using(Item item) {
        // Releases any earlier use first, so the new stack's use starts fresh.
        use(MAIN, false);
        ItemStack stack = new ItemStack(item);
        MC.f_91074_.m_21008_(MAIN, stack);
        // Ten ticks let the item change pass before use begins.
        tick(10);
        use(MAIN, true);
        return stack;
    }

    @Test
    void bowPullHeldUntilLoadstart() throws Exception {
        start();
        ItemStack bow = using(Items.f_42411_);
        tick(4);
        assertEquals(0, property(bow, "pull")); // vanilla: 0.2
        assertEquals(0, property(bow, "pulling"));
        tick(11); // loadstart at 0.5 s released it
        // Counting from the release at 10 ticks, 5 ticks give 5/20 = 0.25, where vanilla's count
        // from use start would give 15/20; the five ticks at the end reach 10/20 = 0.5.
        assertEquals(0.25f, property(bow, "pull"), 1e-4);
        assertEquals(1, property(bow, "pulling"));
        LocalPlayer other = new LocalPlayer();
        other.m_21008_(MAIN, new ItemStack(Items.f_42411_));
        other.m_6672_(MAIN);
        ItemPropertyFunction pull = ItemProperties.m_117829_(Items.f_42411_, new ResourceLocation("pull"));
        assertEquals(0, pull.m_141951_(other.m_21205_(), MC.f_91073_, other, 0)); // its own draw, just begun
        other.m_5810_();
        assertEquals(0, pull.m_141951_(other.m_21205_(), MC.f_91073_, other, 0)); // its idle bow keeps our draw's start
        tick(5);
        assertEquals(0.5f, property(bow, "pull"), 1e-4);
    }

    @Test
    void blacklistedItemsKeepVanillaValues() throws Exception {
        LocalPlayer p = start("{\"item_blacklist\":[\"minecraft:fishing_rod\",\"minecraft:shield\"]}", null);
        p.m_21008_(MAIN, new ItemStack(Items.f_42523_));
        // With the rod and shield blacklisted, cast stays 0 even with a hook set, and blocking
        // stays 1 while the suppressor is forced.
        p.f_36083_ = new FishingHook();
        assertEquals(0, property(new ItemStack(Items.f_42523_), "cast"));
        ItemStack shield = using(Items.f_42740_);
        UseAnimationSuppressor.force(true);
        assertEquals(1, property(shield, "blocking"));
    }

    @Test
    void crossbowPullRunsFromMeshStart() throws Exception {
        start();
        // A one-second use_crossbow clip whose timeline fires start_mesh_animation at 0.25 s,
        // which is five ticks in.
        reload(pack("animations/c.json",
                "{\"animations\":{\"use_crossbow\":{\"animation_length\":1,\"timeline\":{\"0.25\":\"start_mesh_animation\"}}}}"));
        ItemStack crossbow = using(Items.f_42717_);
        tick(1);
        assertEquals(0, property(crossbow, "pull")); // vanilla: 0.04
        // 1 + 14 = 15 ticks of use, minus the 5 before the mesh start, leaves 10.
        tick(14);
        assertEquals(0.5f, property(crossbow, "pull"), 1e-4); // 10 of 20 ticks since the mesh start
    }

    @Test
    void hornRodShieldAndTridentStates() throws Exception {
        LocalPlayer p = start();
        ItemStack horn = using(Items.f_220219_);
        assertEquals(0, property(horn, "tooting")); // masked; vanilla: 1
        MC.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        assertEquals(1, property(horn, "tooting")); // the clip poses first-person arms only
        MC.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        LocalPlayer other = new LocalPlayer();
        other.m_21008_(MAIN, horn);
        other.m_6672_(MAIN);
        assertEquals(1, ItemProperties.m_117829_(Items.f_220219_, new ResourceLocation("tooting"))
                .m_141951_(horn, MC.f_91073_, other, 0)); // another player keeps vanilla's pose
        p.m_21008_(MAIN, new ItemStack(Items.f_42523_));
        // Cast reads 0 until a FishingHook is set on the player, then 1, even for a separate stack
        // of the same item.
        assertEquals(0, property(new ItemStack(Items.f_42523_), "cast"));
        p.f_36083_ = new FishingHook();
        assertEquals(1, property(new ItemStack(Items.f_42523_), "cast")); // a copy of the held rod
        ItemStack shield = using(Items.f_42740_);
        assertEquals(1, property(shield, "blocking"));
        // Suppressing the main hand and forcing the suppressor each bring blocking to 0; the hand
        // is cleared before forcing so the two effects are tested apart.
        UseAnimationSuppressor.suppress(MAIN);
        assertEquals(0, property(shield, "blocking"));
        UseAnimationSuppressor.clear(MAIN);
        UseAnimationSuppressor.force(true);
        assertEquals(0, property(shield, "blocking"));
        UseAnimationSuppressor.force(false);
        ItemStack trident = using(Items.f_42713_);
        assertEquals(1, property(trident, "throwing"));
        // Forcing likewise masks the trident's throwing property.
        UseAnimationSuppressor.force(true);
        assertEquals(0, property(trident, "throwing"));
    }
}
