package punchy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Vertex;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

import punchy.client.animation.PunchyAnimationManager;

/**
 * Test helper that plays the host's part: constructs the mod once as Forge would, reloads it over the
 * mod's resources and the example pack, and gives each test a fresh player in a plain level.
 */
public final class TestGame {
    public static final Minecraft MC = Minecraft.m_91087_();
    private static Path configDir;

    private TestGame() {
    }

    /** Writes both config files (null leaves a file out), reloads, and returns a fresh idle player. */
    public static LocalPlayer start(String config, String tuning) throws Exception {
        if (configDir == null) {
            configDir = Files.createTempDirectory("punchy-test");
            FMLPaths.CONFIGDIR.set(configDir);
            new PunchyMod();
        }
        write("punchy.json", config);
        write("punchy-tuning.json", tuning);
        reload();
        LocalPlayer player = new LocalPlayer();
        ClientLevel level = new ClientLevel();
        player.f_19853_ = level;
        MC.f_91074_ = player;
        MC.f_91073_ = level;
        MC.f_91080_ = null;
        MC.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        MC.f_91066_.f_92085_.m_7249_(false);
        MC.f_91066_.f_92095_.m_7249_(false);
        PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
        PunchyAnimationManager.SWIM_HANDLER.stopImmediateWithBlendOut();
        tick(5);
        return player;
    }

    public static LocalPlayer start() throws Exception {
        return start(null, null);
    }

    /** Reloads the resource packs: the mod's resources, the example pack and the given packs on top. */
    public static void reload(Path... packs) throws Exception {
        MC.resourceManager = new MultiPackResourceManager("punchy",
                Stream.concat(Stream.of(Path.of("example/pack")), Stream.of(packs)).toList());
        MC.m_91391_();
    }

    /** A new pack folder holding that one file under assets/t/punchy/. */
    public static Path pack(String file, String json) throws IOException {
        Path pack = Files.createTempDirectory("pack");
        Path target = pack.resolve("assets/t/punchy/" + file);
        Files.createDirectories(target.getParent());
        Files.writeString(target, json);
        return pack;
    }

    /** Client ticks, each posting Forge's START and END tick events around the player's tick. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MC.m_91398_();
        }
    }

    /** Holds or lets go of the use key, starting or stopping the use of that hand's item. */
    public static void use(InteractionHand hand, boolean down) {
        MC.f_91066_.f_92095_.m_7249_(down);
        if (down) {
            MC.f_91074_.m_6672_(hand);
        } else {
            MC.f_91074_.m_5810_();
        }
    }

    /** Drops a trident equip block left by an earlier test, puts the stack in the main hand, ticks past its equip. */
    public static ItemStack hold(ItemStack stack) {
        punchy.client.state.TridentStateMachine.clearRecentActionEquipBlock();
        MC.f_91074_.m_21008_(InteractionHand.MAIN_HAND, stack);
        tick(15);
        return stack;
    }

    /** Name of the clip POSE_HANDLER plays, or null when none plays. */
    public static String playing() {
        return PunchyAnimationManager.POSE_HANDLER.isPlaying() ? PunchyAnimationManager.POSE_HANDLER.getCurrentClip().getName() : null;
    }

    public static float property(ItemStack stack, String id) {
        return ItemProperties.m_117829_(stack.m_41720_(), new ResourceLocation(id))
                .m_141951_(stack, MC.f_91073_, MC.f_91074_, 0);
    }

    /** Renders one first-person frame through vanilla's hand pass and returns what was drawn. */
    public static MultiBufferSource.BufferSource frame(PoseStack poseStack) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        new ItemInHandRenderer(MC, MC.m_91290_(), MC.m_91291_()).m_109314_(0.5f, poseStack, buffers, MC.f_91074_, 0xF000F0);
        return buffers;
    }

    public static List<Vertex> drawn(MultiBufferSource.BufferSource buffers, String texture) {
        return buffers.recorded.entrySet().stream().filter(e -> e.getKey().texture().toString().equals(texture))
                .flatMap(e -> e.getValue().stream()).toList();
    }

    /** That texture's vertices in one frame. */
    public static List<Vertex> drawn(String texture) {
        return drawn(frame(new PoseStack()), texture);
    }

    private static void write(String name, String json) throws IOException {
        Path file = configDir.resolve(name);
        if (json == null) {
            Files.deleteIfExists(file);
        } else {
            Files.writeString(file, json);
        }
    }
}
