// Stand-in for Minecraft's Minecraft.
package net.minecraft.client;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class Minecraft {
    private static Minecraft instance;
    /** player, level, options, screen */
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public Screen f_91080_;
    /** Stand-in: what getFrameTime returns, and the resource manager (vanilla builds it from packs) */
    public float frameTime;
    public ResourceManager resourceManager;
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    /** getInstance, getResourceManager, getItemRenderer, getEntityRenderDispatcher, getFrameTime */
    public static Minecraft m_91087_() { return instance == null ? instance = new Minecraft() : instance; }

    public ResourceManager m_91098_() { return resourceManager; }

    public ItemRenderer m_91291_() { return itemRenderer; }

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    public float m_91296_() { return frameTime; }

    /** reloadResourcePacks: Forge's reload-listener event on the mod bus, then each listener over the resource manager */
    public CompletableFuture<Void> m_91391_() {
        // Forge posts this event once at startup; here every reload posts it anew.
        RegisterClientReloadListenersEvent event = new RegisterClientReloadListenersEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
        // Each listener runs at once, in place, through m_6213_, behind a cast that a plain
        // PreparableReloadListener fails; vanilla runs prepare and apply stages asynchronously.
        for (PreparableReloadListener listener : event.getListeners()) {
            ((ResourceManagerReloadListener) listener).m_6213_(resourceManager);
        }
        return CompletableFuture.completedFuture(null);
    }

    /** tick: START client tick, level clock, player tick, END client tick */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null) {
            f_91073_.gameTime++;
        }
        if (f_91074_ != null) {
            f_91074_.m_8119_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
