/*
 * Checks the mod's trident animations end to end through the TestGame helpers. Each test holds an
 * item, presses or releases use on a hand, advances ticks and reads the name of the clip the pose
 * handler is playing. The charge helper is the shared path for throws. The asserts around it fix
 * how long a charge must last, which enchantment picks the throw clip, and when a hand change
 * during or after a throw plays equip, pickup or nothing. They also fix how custom_animations
 * tuning remaps clips, speed and movement flags. Every test begins with start.
 */
package punchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static punchy.TestGame.*;
import static punchy.client.state.TridentStateMachine.getMovementFlagsForClip;
import static punchy.client.state.TridentStateMachine.isInterruptibleThrowClip;

import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.client.state.HandEquipStateMachine;

class TridentTest {
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    static final InteractionHand OFF = InteractionHand.OFF_HAND;

    /**
     * Holds use on the main hand for the given ticks, releases it and ticks once more, then
     * returns the clip current after that tick; in the second test 10 ticks start no throw while
     * 11 do.
     */
    static AnimationClip charge(int ticks) {
        use(MAIN, true);
        tick(ticks);
        use(MAIN, false);
        tick(1);
        return PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
    }

    @Test
    void loyaltyThrowHoldsEquipBackAndReturnPlaysPickup() throws Exception {
        start();
        ItemStack trident = new ItemStack(Items.f_42713_);
        // Level 3 of this enchantment is what makes the release below pick the loyalty throw clip.
        trident.m_41663_(Enchantments.f_44955_, 3);
        hold(trident);
        use(MAIN, true);
        tick(12);
        assertEquals("use_trident", playing());
        use(MAIN, false);
        tick(1);
        assertEquals("use_trident_throw_loyalty", playing());
        assertTrue(isInterruptibleThrowClip(PunchyAnimationManager.POSE_HANDLER.getCurrentClip()));
        // Changing the main hand's stack while the loyalty throw plays starts no equip: two ticks
        // later the throw clip is still on.
        MC.f_91074_.m_21008_(MAIN, ItemStack.f_41583_);
        tick(2);
        assertEquals("use_trident_throw_loyalty", playing());
        // Putting the same trident stack back plays pickup rather than equip.
        MC.f_91074_.m_21008_(MAIN, trident);
        tick(1);
        assertEquals("pickup", playing());
    }

    @Test
    void throwNeedsTenTicksRiptideWinsAndBlockLasts12Ticks() throws Exception {
        start();
        ItemStack trident = hold(new ItemStack(Items.f_42713_));
        // A 10-tick charge is too short: after the release no clip plays at all.
        charge(10);
        assertNull(playing());
        // With both enchantments on the stack, the riptide throw is chosen over the loyalty one.
        trident.m_41663_(Enchantments.f_44957_, 1);
        trident.m_41663_(Enchantments.f_44955_, 1);
        AnimationClip thrown = charge(11);
        assertEquals("use_trident_throw_riptide", playing());
        assertTrue(isInterruptibleThrowClip(thrown));
        // Eleven more ticks keep the next hand change inside the 12-tick block after the throw, so
        // it starts no equip, and with the throw clip over nothing plays.
        tick(11);
        MC.f_91074_.m_21008_(MAIN, new ItemStack(Items.f_42398_));
        tick(1);
        assertNull(playing());
        // One tick later the block has ended, so this change plays equip.
        MC.f_91074_.m_21008_(MAIN, new ItemStack(Items.f_42410_));
        tick(1);
        assertEquals("equip", playing());
    }

    @Test
    void hotbarSwapMidChargeStartsEquip() throws Exception {
        start();
        hold(new ItemStack(Items.f_42713_));
        MC.f_91074_.m_150109_().f_35974_.set(1, new ItemStack(Items.f_42398_));
        use(MAIN, true);
        tick(12);
        // Switching the hotbar selection to slot 1 while use is held makes the release start a
        // main-hand equip cycle instead of a throw.
        MC.f_91074_.m_150109_().f_35977_ = 1;
        use(MAIN, false);
        tick(1);
        assertEquals("equip", playing());
        assertTrue(HandEquipStateMachine.isMainHandEquipCycleInProgress());
    }

    @Test
    void tuningEntriesNameClipsSetSpeedAndFlags() throws Exception {
        // The bow entry is of type use_trident but does not match the trident, so use_goat_horn
        // never plays. The trident's use entry swaps in use_bow at double speed, and its throw
        // entry names the unknown clip none with the no_sprint flag.
        start(null, "{\"custom_animations\":["
                + "{\"items\":[\"bow\"],\"type\":\"use_trident\",\"clip\":\"use_goat_horn\"},"
                + "{\"items\":[\"trident\"],\"type\":\"use_trident\",\"clip\":\"use_bow\",\"speed\":2},"
                + "{\"items\":[\"trident\"],\"type\":\"use_trident_throw\",\"clip\":\"none\",\"flags\":[\"no_sprint\"]}]}");
        hold(new ItemStack(Items.f_42713_));
        use(MAIN, true);
        tick(1);
        assertEquals("use_bow", playing());
        // At speed 2 one tick moves the clip time by 2 × 0.05 = 0.1 instead of 0.05.
        assertEquals(0.1f, PunchyAnimationManager.POSE_HANDLER.getCurrentTime(), 1e-4f);
        AnimationClip used = PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
        // An unknown named clip falls back to the type's clip; the entry's flags still apply.
        AnimationClip thrown = charge(10);
        assertEquals("use_trident_throw", playing());
        // The flag set is reported only for the right arm; the left arm gets null.
        assertEquals(Set.of("no_sprint"), getMovementFlagsForClip(thrown, HumanoidArm.RIGHT).names());
        assertNull(getMovementFlagsForClip(thrown, HumanoidArm.LEFT));
        // The use clip's entry names no flags, so it has none.
        assertNull(getMovementFlagsForClip(used, HumanoidArm.RIGHT));
        // This fallback throw is not interruptible, unlike the loyalty and riptide throws above.
        assertFalse(isInterruptibleThrowClip(thrown));
    }

    @Test
    void equipOnItemChangeUnlessSynced() throws Exception {
        LocalPlayer player = start();
        hold(ItemStack.f_41583_);
        // An off-hand change alone plays equip and marks the off-hand transition active.
        player.m_21008_(OFF, new ItemStack(Items.f_42398_));
        tick(1);
        assertEquals("equip", playing());
        assertTrue(HandEquipStateMachine.isOffhandEquipTransitionActive());
        tick(15);
        // After requestRenderedSync, the next main-hand change plays no equip clip.
        HandEquipStateMachine.requestRenderedSync();
        player.m_21008_(MAIN, new ItemStack(Items.f_42410_));
        tick(1);
        assertNull(playing());
    }
}
