// Stand-in for Minecraft's BowItem.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem() {
        super(384, false, 72000);
    }
}
