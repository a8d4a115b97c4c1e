// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

public class Player extends LivingEntity {
    /** oBob, bob; fishing hook */
    public float f_36099_, f_36100_;
    public FishingHook f_36083_;
    private final Inventory inventory = new Inventory();

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Minecraft also recomputes bob from movement each tick; here it changes only when set
        // from outside.
        f_36099_ = f_36100_;
    }

    public Inventory m_150109_() { return inventory; }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.f_35974_.set(inventory.f_35977_, stack);
        } else {
            inventory.f_35976_.set(0, stack);
        }
    }
}
