// Stand-in for Minecraft's FishingHook.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public class FishingHook extends Entity {
}
