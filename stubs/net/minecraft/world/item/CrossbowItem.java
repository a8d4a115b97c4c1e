// Stand-in for Minecraft's CrossbowItem.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem() {
        super(465, false, 72000);
    }

    public static boolean m_40932_(ItemStack stack) { return stack.m_41783_() != null && stack.m_41783_().m_128471_("Charged"); }

    public static void m_40884_(ItemStack stack, boolean charged) { stack.m_41784_().m_128379_("Charged", charged); }

    /**
     * Fixed 25; Minecraft subtracts 5 per Quick Charge level.
     */
    public static int m_40939_(ItemStack stack) { return 25; }
}
