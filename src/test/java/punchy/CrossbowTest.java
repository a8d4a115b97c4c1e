package punchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static punchy.TestGame.*;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.state.HandEquipStateMachine;

class CrossbowTest {
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    @Test
    void chargeLoopsAutoChargeFinishesAndShotsPlay() throws Exception {
        start();
        ItemStack crossbow = hold(new ItemStack(Items.f_42717_));
        use(MAIN, true);
        // The 1 s clip is shorter than the 25-tick charge, so it wraps instead of stopping.
        for (int i = 0; i < 24; i++) {
            tick(1);
            assertEquals("use_crossbow", playing());
        }
        // Auto-charged at tick 25 with the key held: the pass ends at tick 40 and is not restarted.
        tick(14);
        assertEquals("use_crossbow", playing());
        tick(4);
        assertNull(playing());
        CrossbowItem.m_40884_(crossbow, true);
        use(MAIN, false);
        tick(2);
        MC.f_91066_.f_92095_.m_7249_(true);
        tick(1);
        assertEquals("use_crossbow_shot", playing());
        tick(14);
        assertNull(playing());
        // Uncharged while the key stays down: the edge plays the shot.
        CrossbowItem.m_40884_(crossbow, false);
        tick(1);
        assertEquals("use_crossbow_shot", playing());
    }

    @Test
    void chargeAbortsEquipAndBlacklistStopsIt() throws Exception {
        start("{\"item_blacklist\":[\"#punchy:t2_blocked\"]}", null);
        hold(ItemStack.f_41583_);
        MC.f_91074_.m_21008_(MAIN, new ItemStack(Items.f_42717_));
        tick(2);
        assertTrue(HandEquipStateMachine.isMainHandEquipCycleInProgress());
        use(MAIN, true);
        tick(1);
        assertEquals("use_crossbow", playing());
        assertFalse(HandEquipStateMachine.isEquipInProgress());
        // It blends from the lowered equip pose, not from rest.
        assertTrue(PunchyAnimationManager.POSE_HANDLER.getArmPose(HumanoidArm.RIGHT, 0).position().y < -1 / 16f);
        BuiltInRegistries.f_257033_.bindTag(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("punchy:t2_blocked")), Items.f_42717_);
        tick(2);
        assertNull(playing());
    }
}
