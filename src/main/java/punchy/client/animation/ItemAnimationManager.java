package punchy.client.animation;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;

/**
 * Each hand's persistent item animation type (e.g. "useItem"), which the Bedrock item renderer
 * plays; none means idle.
 */
public final class ItemAnimationManager {
    private static final Map<InteractionHand, String> TYPES = new EnumMap<>(InteractionHand.class);
    private static final Map<InteractionHand, Boolean> LOOPING = new EnumMap<>(InteractionHand.class);

    private ItemAnimationManager() {
    }

    /**
     * Sets the hand's type. restart is not stored: the item clock restarts whenever the type changes
     * (BedrockItemAnimationManager watches getType), so setting the same type each tick keeps it.
     */
    public static void setPersistentType(InteractionHand hand, String type, boolean loop, boolean restart) {
        TYPES.put(hand, type);
        LOOPING.put(hand, loop);
    }

    /** Clears the hand's type only while it is this type. */
    public static void clearPersistentType(InteractionHand hand, String type) {
        if (type.equals(TYPES.get(hand))) {
            TYPES.remove(hand);
            LOOPING.remove(hand);
        }
    }

    /** The hand's type, null when idle. */
    public static String getType(InteractionHand hand) {
        return TYPES.get(hand);
    }

    public static boolean isLooping(InteractionHand hand) {
        return LOOPING.getOrDefault(hand, false);
    }
}
