/*
 * Keeps one tick counter per hand for item animations. Each tick it compares the hand's current
 * item animation type with the last one seen, counting up while the type holds and restarting at 0
 * when it changes. getAnimationTime turns that count into seconds.
 */
package punchy.client.bedrockitems;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

import punchy.client.animation.ItemAnimationManager;

/** Per hand, the item animation clock in ticks, restarted when that hand's item animation type changes. */
public final class BedrockItemAnimationManager {
    private static final Map<InteractionHand, String> TYPES = new EnumMap<>(InteractionHand.class);
    private static final Map<InteractionHand, Integer> TICKS = new EnumMap<>(InteractionHand.class);

    private BedrockItemAnimationManager() {
    }

    public static void tick(Minecraft client) {
        for (InteractionHand hand : InteractionHand.values()) {
            String type = ItemAnimationManager.getType(hand);
            // Objects.equals treats null as equal to null, so a hand with no type keeps counting.
            // On the very first tick the type is therefore unchanged and the count starts at 1.
            if (Objects.equals(type, TYPES.get(hand))) {
                TICKS.merge(hand, 1, Integer::sum);
            } else {
                TYPES.put(hand, type);
                TICKS.put(hand, 0);
            }
        }
    }

    /** Seconds since the hand's clock started. */
    public static float getAnimationTime(InteractionHand hand, float partialTicks) {
        // At 20 ticks per second, 30 ticks at partialTicks 0.5 gives 1.525 s.
        return (TICKS.getOrDefault(hand, 0) + partialTicks) / 20f;
    }
}
