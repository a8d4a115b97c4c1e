/*
 * Runs the mod once outside the game: main starts the Mixin host, then Game builds a Forge config
 * folder, the mod, a resource pack, a player and a level, and plays scripted steps. Each step
 * changes the player, level, keys or held item, runs some client ticks (20 per second, matching
 * PoseHandler's 1/20 s step), and prints what the mod's state machines, pose handlers, item
 * properties and renderer show. Steps share the one player and level, so their order matters: each
 * starts from the previous step's state.
 */
package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.fml.loading.FMLPaths;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import punchy.PunchyMod;
import punchy.client.animation.PoseHandler;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.bedrockitems.BedrockItemSystem;
import punchy.client.state.SweatStateMachine;
import punchy.client.state.UseItemStateMachine;
import punchy.compat.iris.IrisItemLightProviderCompat;

/** Does the host's part (Mixin, Forge's start and reload) and plays a few seconds on the stand-ins. */
public final class PunchyExample {
    public static void main(String[] args) throws Exception {
        // Mixin must be up before any Minecraft class loads; Game holds every reference to them.
        host.MixinHost.start();
        Game.run();
    }

    /**
     * MC is a static field, so it is set only when Game is first used inside run, which is after
     * main's start step.
     */
    private static final class Game {
        static final Minecraft MC = Minecraft.m_91087_();
        static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

        static void run() throws Exception {
            // PunchyMod's constructor reads its two JSON configs from FMLPaths.CONFIGDIR, so the
            // folder must be set first; a fresh temp folder starts with no config files.
            FMLPaths.CONFIGDIR.set(Files.createTempDirectory("punchy-config"));
            // The constructor stores itself as the instance and registers the reload and
            // client-tick listeners; getInstance below depends on this.
            new PunchyMod();
            // The pack under example/pack must be the resource manager before m_91391_ runs, so
            // any clips and Bedrock items read from it come from this pack.
            MC.resourceManager = new MultiPackResourceManager("punchy", List.of(Path.of("example/pack")));
            MC.m_91391_();
            // Player and level point at each other and are both installed on MC before any tick,
            // since the tick handlers read the player from MC.
            LocalPlayer player = new LocalPlayer();
            ClientLevel level = new ClientLevel();
            player.f_19853_ = level;
            MC.f_91074_ = player;
            MC.f_91073_ = level;

            player.visuallyCrawling = true;
            // Ten ticks is half a second of crawling with the key held.
            MC.f_91066_.f_92085_.m_7249_(true);
            tick(10);
            Matrix4f arm = new Matrix4f();
            PunchyMod.getInstance().getCrawlStateMachine().applyToMatrix(arm, 0.5f, HumanoidArm.RIGHT);
            // JOML gives Euler angles in radians; multiplying by 57.29578 turns them into degrees
            // for printing.
            Vector3f turn = arm.getEulerAnglesXYZ(new Vector3f()).mul(57.29578f);
            say("crawl", clip(PunchyAnimationManager.SWIM_HANDLER)
                    + String.format(", right arm turned (%.0f, %.0f, %.0f) deg", turn.x, turn.y, turn.z));
            player.visuallyCrawling = false;
            MC.f_91066_.f_92085_.m_7249_(false);
            // Only 2 ticks pass, fewer than PoseHandler's 3 blend ticks, so a clip stopped with a
            // blend-out still shows here, marked "(stopped)".
            tick(2);
            say("stand up", clip(PunchyAnimationManager.SWIM_HANDLER));

            // The plains holder is kept so it can be restored after the desert run.
            Holder<Biome> plains = level.biome;
            level.biome = new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("desert")),
                    new Biome(), Set.of());
            tick(20);
            say("desert 1 s", sweat());
            // 20 + 32 = 52 ticks, so 2.6 s in the desert; the 10 ticks after leaving make 0.5 s.
            tick(32);
            say("desert 2.6 s", sweat());
            level.biome = plains;
            tick(10);
            say("left desert 0.5 s", sweat());

            ItemStack crossbow = hold(new ItemStack(Items.f_42717_));
            use(true);
            tick(5);
            say("crossbow charging", clip(PunchyAnimationManager.POSE_HANDLER));
            // Use is held for 5 + 25 = 30 ticks, 1.5 s, before the stack is changed and use is
            // released.
            tick(25);
            CrossbowItem.m_40884_(crossbow, true);
            use(false);
            tick(5);
            say("crossbow charged", "charged=" + property(crossbow, "charged"));
            CrossbowItem.m_40884_(crossbow, false);
            // The use key alone is pressed for one tick, without starting a use through use().
            MC.f_91066_.f_92095_.m_7249_(true);
            tick(1);
            say("crossbow shot", clip(PunchyAnimationManager.POSE_HANDLER));
            MC.f_91066_.f_92095_.m_7249_(false);

            ItemStack trident = new ItemStack(Items.f_42713_);
            trident.m_41663_(Enchantments.f_44955_, 3);
            hold(trident);
            use(true);
            tick(12);
            say("trident charging", clip(PunchyAnimationManager.POSE_HANDLER));
            use(false);
            tick(1);
            say("trident thrown", clip(PunchyAnimationManager.POSE_HANDLER));
            // The main hand holds ItemStack.f_41583_ for 10 ticks before the same trident stack
            // returns.
            player.m_21008_(MAIN, ItemStack.f_41583_);
            tick(10);
            player.m_21008_(MAIN, trident);
            tick(2);
            say("trident back", clip(PunchyAnimationManager.POSE_HANDLER));

            ItemStack bow = hold(new ItemStack(Items.f_42411_));
            use(true);
            tick(4);
            // hold already spent 10 ticks, so the times count from use(true): 4 ticks is 0.2 s,
            // and 4 + 11 = 15 ticks is 0.75 s.
            say("bow 0.2 s", "pull=" + property(bow, "pull") + " (held before loadstart at 0.5 s)");
            tick(11);
            say("bow 0.75 s", "pull=" + property(bow, "pull") + " (drawn from loadstart on)");
            use(false);

            ItemStack horn = hold(new ItemStack(Items.f_220219_));
            use(true);
            tick(3);
            say("goat horn", "tooting=" + property(horn, "tooting") + ", masked from vanilla="
                    + UseItemStateMachine.shouldMaskVanillaHornUse(player, MAIN));
            use(false);

            ItemStack wand = hold(new ItemStack(Items.f_42398_).m_41714_(Component.m_237113_("Wand")));
            say("wand frame", frame(player) + ", slime bones=" + BedrockItemSystem.get().hasSlimeBonePhysics(wand));
            // The same frame is drawn again while the wand is being used, then use stops.
            player.m_6672_(MAIN);
            say("wand in use", frame(player));
            player.m_5810_();

            Item stick = Items.f_42398_;
            // The cast through Object lets the stick's Item be treated as
            // IrisItemLightProviderCompat; it succeeds at run time only if that Item's class
            // implements it.
            IrisItemLightProviderCompat light = (IrisItemLightProviderCompat) (Object) stick;
            say("iris light", "wand=" + light.getLightEmission(player, wand) + ", plain stick="
                    + light.getLightEmission(player, new ItemStack(stick)) + ", colour=" + light.getLightColor(player, wand));
        }

        /** One client tick each: Forge's START and END client tick events around the player's tick. */
        static void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                MC.m_91398_();
            }
        }

        /**
         * Ten ticks (0.5 s) pass after the swap so the hand-equip handling settles before the
         * caller acts.
         */
        static ItemStack hold(ItemStack stack) {
            MC.f_91074_.m_21008_(MAIN, stack);
            tick(10);
            return stack;
        }

        /** Holds or lets go of the use key, starting or stopping the main hand's use. */
        static void use(boolean down) {
            // The key state and the player's use state change together, so code reading either one
            // sees the same thing.
            MC.f_91066_.f_92095_.m_7249_(down);
            if (down) {
                MC.f_91074_.m_6672_(MAIN);
            } else {
                MC.f_91074_.m_5810_();
            }
        }

        static float property(ItemStack stack, String id) {
            // Looks up the property function registered for the stack's item under id and calls it
            // with this stack, level and player.
            return ItemProperties.m_117829_(stack.m_41720_(), new ResourceLocation(id))
                    .m_141951_(stack, MC.f_91073_, MC.f_91074_, 0);
        }

        static String frame(LocalPlayer player) {
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            // Draws both hands at half a tick into fresh buffers; the recorded map then holds the
            // vertices drawn for each render type.
            new ItemInHandRenderer(MC, MC.m_91290_(), MC.m_91291_()).m_109314_(0.5f, new PoseStack(), buffers, player, 0xF000F0);
            StringBuilder drawn = new StringBuilder("vertices");
            buffers.recorded.forEach((type, vertices) ->
                    drawn.append(' ').append(type.texture()).append('=').append(vertices.size()));
            return drawn.toString();
        }

        static String clip(PoseHandler handler) {
            // A null clip prints "no clip"; a stopped clip still in its blend-out prints with
            // "(stopped)".
            return handler.getCurrentClip() == null ? "no clip" : String.format("clip %s at %.2f s%s",
                    handler.getCurrentClip().getName(), handler.getCurrentTime(), handler.isPlaying() ? "" : " (stopped)");
        }

        static String sweat() {
            return "stage " + SweatStateMachine.getStage() + ", alpha " + SweatStateMachine.getFadeAlpha();
        }

        static void say(String step, String result) {
            // The step name and colon are left-aligned in 18 columns so results line up.
            System.out.printf("%-18s %s%n", step + ":", result);
        }
    }
}
