// Stand-in for Minecraft's ItemProperties: the vanilla use properties, each a static method named as
// ItemPropertiesMixin targets it: method_27890 bow pull, method_43611 bow pulling, method_27888 crossbow pull,
// method_27880 crossbow pulling, method_27882 crossbow charged, method_27887 shield blocking, method_27889
// trident throwing and horn tooting, method_49351 brush brushing. Firework and rod cast are plain lambdas.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ItemProperties {
    /**
     * Holds only the use properties listed below; Minecraft also has generic ones, such as damage
     * and cooldown, that getProperty checks first, so those give null here.
     */
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    static {
        register(Items.f_42411_, "pull", ItemProperties::method_27890);
        register(Items.f_42411_, "pulling", ItemProperties::method_43611);
        register(Items.f_42717_, "pull", ItemProperties::method_27888);
        register(Items.f_42717_, "pulling", ItemProperties::method_27880);
        register(Items.f_42717_, "charged", ItemProperties::method_27882);
        register(Items.f_42717_, "firework", (s, l, e, i) -> 0); // no projectiles here
        // Unlike Minecraft, an off-hand rod also counts as cast while a fishing rod is in the main
        // hand.
        register(Items.f_42523_, "cast", (s, l, e, i) -> e instanceof Player p && p.f_36083_ != null && (p.m_21205_() == s || p.m_21206_() == s) ? 1 : 0);
        register(Items.f_42740_, "blocking", ItemProperties::method_27887);
        register(Items.f_42713_, "throwing", ItemProperties::method_27889);
        register(Items.f_220219_, "tooting", ItemProperties::method_27889);
        register(Items.f_271356_, "brushing", ItemProperties::method_49351);
    }

    private static void register(Item item, String id, ItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, k -> new HashMap<>()).put(new ResourceLocation(id), function);
    }

    /** getProperty (null when none) */
    public static ItemPropertyFunction m_117829_(Item item, ResourceLocation id) { return PROPERTIES.getOrDefault(item, Map.of()).get(id); }

    private static boolean using(ItemStack s, LivingEntity e) { return e != null && e.m_6117_() && e.m_21211_() == s; }

    static float method_27890(ItemStack s, ClientLevel l, LivingEntity e, int i) { return using(s, e) ? (s.m_41779_() - e.m_21212_()) / 20f : 0; }

    static float method_43611(ItemStack s, ClientLevel l, LivingEntity e, int i) { return using(s, e) ? 1 : 0; }

    static float method_27888(ItemStack s, ClientLevel l, LivingEntity e, int i) {
        return using(s, e) && !CrossbowItem.m_40932_(s) ? (s.m_41779_() - e.m_21212_()) / (float) CrossbowItem.m_40939_(s) : 0;
    }

    static float method_27880(ItemStack s, ClientLevel l, LivingEntity e, int i) { return using(s, e) && !CrossbowItem.m_40932_(s) ? 1 : 0; }

    static float method_27882(ItemStack s, ClientLevel l, LivingEntity e, int i) { return e != null && CrossbowItem.m_40932_(s) ? 1 : 0; }

    static float method_27887(ItemStack s, ClientLevel l, LivingEntity e, int i) { return using(s, e) ? 1 : 0; }

    static float method_27889(ItemStack s, ClientLevel l, LivingEntity e, int i) { return using(s, e) ? 1 : 0; }

    static float method_49351(ItemStack s, ClientLevel l, LivingEntity e, int i) { return using(s, e) ? e.m_21212_() % 10 / 10f : 0; }
}
