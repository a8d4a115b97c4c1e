// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

public class Entity {
    /** level, vehicle (private in vanilla) */
    public Level f_19853_;
    public Entity f_19824_;
    /** walkDistO, walkDist, tickCount */
    public float f_19867_, f_19787_;
    public int f_19797_;
    /** fluidOnEyes */
    public final Set<TagKey<Fluid>> f_19801_ = new HashSet<>();
    /** Stand-in flag for isVisuallyCrawling (vanilla: swimming pose out of water) */
    public boolean visuallyCrawling;
    private double x, y, z;
    private float yRot, xRot;
    private boolean sprinting;

    /** tick: keeps the old walk distance, counts the tick */
    public void m_8119_() {
        f_19867_ = f_19787_;
        f_19797_++;
    }

    /** level, getVehicle, setPos, getY, blockPosition, get/setYRot, get/setXRot */
    public Level m_9236_() { return f_19853_; }

    public Entity m_20202_() { return f_19824_; }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20186_() { return y; }

    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public float m_146908_() { return yRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public float m_146909_() { return xRot; }

    /** isEyeInFluid, isVisuallyCrawling, isSprinting, setSprinting */
    public boolean m_204029_(TagKey<Fluid> tag) { return f_19801_.contains(tag); }

    public boolean m_20143_() { return visuallyCrawling; }

    public boolean m_20142_() { return sprinting; }

    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
}
