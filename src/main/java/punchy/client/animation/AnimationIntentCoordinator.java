package punchy.client.animation;

/**
 * The one entry point through which state machines start shared pose-handler playback.
 */
public final class AnimationIntentCoordinator {
    /** Who asks for playback. */
    public enum Source {
        TWO_HANDED_USE
    }

    private AnimationIntentCoordinator() {
    }

    /** Runs the playback action at once. */
    public static void request(Source source, Runnable action) {
        action.run();
    }
}
