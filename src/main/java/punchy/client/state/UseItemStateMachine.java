package punchy.client.state;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import punchy.client.animation.PunchyAnimationManager;
import punchy.config.PunchyConfig;

/**
 * Decides when the mod's own clip replaces vanilla's goat horn use pose.
 */
public final class UseItemStateMachine {

    private UseItemStateMachine() {
    }

    /**
     * True while the local player, in first person, toots a goat horn in that hand, the mod is on,
     * the horn is not blacklisted and a {@code use_goat_horn} clip resolves for the hand.
     */
    public static boolean shouldMaskVanillaHornUse(Player player, InteractionHand hand) {
        Minecraft mc = Minecraft.m_91087_();
        if (player != mc.f_91074_ || !mc.f_91066_.m_92176_().m_90612_() || !player.m_6117_() || player.m_7655_() != hand) {
            return false;
        }
        ItemStack using = player.m_21211_();
        return using.m_41720_() == Items.f_220219_
                && PunchyConfig.isModEnabled()
                && !PunchyConfig.isItemBlacklisted(using)
                && PunchyAnimationManager.resolveHandedClip("use_goat_horn", mc, hand) != null;
    }
}
