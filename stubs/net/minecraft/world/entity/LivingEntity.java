// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    /** useItem, useItemRemaining; xxa (strafe) and zza (forward) input */
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    protected int f_20936_;
    public float f_20900_, f_20902_;
    /** Stand-in: the main arm (an option in vanilla) */
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    /** tick: also counts the use down (still in use at 0 until stopped) */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_6117_() && f_20936_ > 0) {
            f_20936_--;
        }
    }

    /** getItemInHand, setItemInHand, getMainHandItem, getOffhandItem */
    public abstract ItemStack m_21120_(InteractionHand hand);

    public abstract void m_21008_(InteractionHand hand, ItemStack stack);

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    /** startUsingItem: the hand's stack for its use duration; stopUsingItem */
    public void m_6672_(InteractionHand hand) {
        if (!m_21120_(hand).m_41619_() && !m_6117_()) {
            f_20935_ = m_21120_(hand);
            f_20936_ = f_20935_.m_41779_();
            usedHand = hand;
        }
    }

    public void m_5810_() {
        f_20935_ = ItemStack.f_41583_;
        f_20936_ = 0;
    }

    /** isUsingItem, getUsedItemHand, getUseItem, getUseItemRemainingTicks, getMainArm */
    public boolean m_6117_() { return !f_20935_.m_41619_(); }

    public InteractionHand m_7655_() { return usedHand; }

    public ItemStack m_21211_() { return f_20935_; }

    public int m_21212_() { return f_20936_; }

    public HumanoidArm m_5737_() { return mainArm; }
}
