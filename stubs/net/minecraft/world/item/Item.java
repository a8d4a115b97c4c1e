// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

public class Item {
    private final int maxDamage;
    private final boolean edible;
    private final int useDuration;

    public Item(int maxDamage, boolean edible, int useDuration) {
        this.maxDamage = maxDamage;
        this.edible = edible;
        this.useDuration = useDuration;
    }

    public boolean m_41472_() { return edible; }

    public int m_41462_() { return maxDamage; }

    /**
     * The duration is fixed per item here, whereas vanilla works out food durations itself.
     */
    public int m_8105_(ItemStack stack) { return useDuration; }
}
