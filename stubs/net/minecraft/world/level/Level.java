// Stand-in for Minecraft's Level.
package net.minecraft.world.level;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class Level {
    /** Stand-in: the biome everywhere (plains without tags until set); Minecraft.tick advances gameTime. */
    public Holder<Biome> biome = new Holder.Reference<>(
            ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains")), new Biome(), Set.of());
    public long gameTime;

    public Holder<Biome> m_204166_(BlockPos pos) { return biome; }

    public long m_46467_() { return gameTime; }
}
