/*
 * Starts the mod: the constructor reads punchy.json and punchy-tuning.json from Forge's config
 * folder and registers two listeners. A resource reload re-reads the configs, then the animation
 * clips, then the Bedrock items. At each client tick's END phase, while the mod is enabled, it
 * refreshes the held items' clip overrides, runs the state machines in a fixed order, and advances
 * the pose handlers last.
 */
package punchy;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.bedrockitems.BedrockItemSystem;
import punchy.client.render.UseAnimationSuppressor;
import punchy.client.state.CrawlStateMachine;
import punchy.client.state.CrossbowStateMachine;
import punchy.client.state.HandEquipStateMachine;
import punchy.client.state.MovementStateMachine;
import punchy.client.state.SweatStateMachine;
import punchy.client.state.TridentStateMachine;
import punchy.config.PunchyConfig;
import punchy.config.PunchyTuningConfig;

/**
 * The mod's start: reads the configs, reloads configs, clips and Bedrock items with the resources,
 * and runs the state machines once per client tick.
 */
@Mod("punchy")
public final class PunchyMod {
    /**
     * Set by the constructor; null until Forge builds the mod.
     */
    private static PunchyMod instance;

    /**
     * These machines are owned per instance, while MovementStateMachine is reached through its own
     * get().
     */
    private final CrawlStateMachine crawlStateMachine = new CrawlStateMachine();
    private final SweatStateMachine sweatStateMachine = new SweatStateMachine();
    private final CrossbowStateMachine crossbowStateMachine = new CrossbowStateMachine();
    private final TridentStateMachine tridentStateMachine = new TridentStateMachine();
    private final HandEquipStateMachine handEquipStateMachine = new HandEquipStateMachine();

    public PunchyMod() {
        // The instance is stored before the configs load and the listeners register, so anything
        // the constructor triggers can already reach it.
        instance = this;
        loadConfigs();
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false,
                RegisterClientReloadListenersEvent.class, this::onRegisterReloadListeners);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                TickEvent.ClientTickEvent.class, this::onClientTick);
    }

    public static PunchyMod getInstance() {
        return instance;
    }

    public CrawlStateMachine getCrawlStateMachine() {
        return crawlStateMachine;
    }

    /**
     * Called once at construction and again on every resource reload; the folder comes from
     * FMLPaths.CONFIGDIR at each call.
     */
    private static void loadConfigs() {
        Path dir = FMLPaths.CONFIGDIR.get();
        PunchyConfig.load(dir.resolve("punchy.json"));
        PunchyTuningConfig.load(dir.resolve("punchy-tuning.json"));
    }

    /** A resource reload re-reads both configs, the animation clips and the Bedrock item definitions. */
    private void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            // Configs load first, so clips and Bedrock definitions reloaded in the same pass can
            // use the new settings.
            loadConfigs();
            PunchyAnimationManager.reload(manager);
            BedrockItemSystem.get().onResourceReload(manager);
        });
    }

    /**
     * At the end of each client tick the held items' clip overrides are recorded first, then the machines
     * run in order; the pose handlers advance last.
     */
    private void onClientTick(TickEvent.ClientTickEvent event) {
        // START phases are skipped, so work runs once per tick; with the mod disabled, even the
        // pose handlers stop advancing.
        if (event.phase != TickEvent.Phase.END || !PunchyConfig.isModEnabled()) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        // Overrides are recorded before any machine runs, so a clip resolved this tick uses the
        // overrides of the items held now.
        PunchyAnimationManager.updateItemOverrides(client);
        MovementStateMachine.get().tick(client);
        crawlStateMachine.tick(client);
        sweatStateMachine.tick(client);
        crossbowStateMachine.tick(client);
        tridentStateMachine.tick(client);
        handEquipStateMachine.tick(client);
        UseAnimationSuppressor.tick(client);
        BedrockItemSystem.get().tick(client);
        // The handlers step after the machines, so a clip a machine starts in this tick gets its
        // first 1/20 s step in the same tick.
        PunchyAnimationManager.tick(client);
    }
}
