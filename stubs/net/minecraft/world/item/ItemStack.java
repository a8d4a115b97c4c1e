// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);
    private final Item item;
    private final int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty, getItem, is(tag), isDamageableItem, getUseDuration, getTag, getOrCreateTag */
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    public boolean m_204117_(TagKey<Item> tagKey) { return BuiltInRegistries.f_257033_.isInTag(m_41720_(), tagKey); }

    public boolean m_41763_() { return m_41720_().m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }

    public int m_41779_() { return m_41720_().m_8105_(this); }

    public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() { return tag == null ? tag = new CompoundTag() : tag; }

    /** copy, isSameItemSameTags */
    public ItemStack m_41777_() {
        ItemStack copy = m_41619_() ? f_41583_ : new ItemStack(item, count);
        if (tag != null && copy != f_41583_) {
            copy.tag = tag.m_6426_();
        }
        return copy;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && (a.m_41619_() || Objects.equals(a.tag, b.tag));
    }

    /** hasCustomHoverName, getHoverName (else the description id), setHoverName (plain text) */
    public boolean m_41788_() { return tag != null && tag.m_128469_("display").m_128441_("Name"); }

    /**
     * Returns plain literal text: the stored name, or the description id itself, where Minecraft
     * parses the stored name as JSON and translates the id.
     */
    public Component m_41786_() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        return Component.m_237113_(m_41788_() ? tag.m_128469_("display").m_128461_("Name")
                : "item." + id.m_135827_() + "." + id.m_135815_());
    }

    /**
     * Stores the name's plain string, not the JSON text Minecraft writes.
     */
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    /** enchant: "Enchantments" holds id -> level here */
    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag enchantments = m_41784_().m_128469_("Enchantments");
        enchantments.m_128405_(enchantment.id().toString(), level);
        tag.m_128365_("Enchantments", enchantments);
    }
}
