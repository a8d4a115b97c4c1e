package punchy.compat;

import net.minecraft.world.entity.player.Player;

/**
 * Vanilla crawl detection.
 */
public final class CrawlCompat {
    /** The player shows the crawl pose: swimming pose while out of water. */
    public static boolean isCrawling(Player player) {
        return player.m_20143_();
    }
}
