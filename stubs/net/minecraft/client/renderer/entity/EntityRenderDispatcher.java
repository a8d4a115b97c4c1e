// Stand-in for Minecraft's EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final PlayerRenderer playerRenderer = new PlayerRenderer();

    /** getRenderer: players only (the stand-in draws no other entity) */
    public PlayerRenderer m_114382_(Entity entity) { return entity instanceof AbstractClientPlayer ? playerRenderer : null; }
}
