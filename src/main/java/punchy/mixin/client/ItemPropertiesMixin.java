/*
 * Adjusts the values that item model property functions report for bows, crossbows, fishing rods,
 * shields, tridents and one specific item (Items.f_220219_), so first-person models follow
 * Punchy's animation timeline instead of the game's own use timer. It works along two paths:
 * functions returned by property lookups are wrapped in a lambda that routes through
 * handleUseProperty, and HEAD injections into individual property lambdas can short-circuit them
 * with a value. Both paths share the markers and flags kept by UseAnimationSuppressor (per-hand
 * release start tick, release start remaining ticks, mesh start remaining ticks, suppressed and
 * forced state). They also share the clip state read from PunchyAnimationManager. shouldSuppress
 * does more than report: it can call UseAnimationSuppressor.suppress, so reading a property can
 * change the state that later reads see.
 */
package punchy.mixin.client;

import java.lang.reflect.Field;
import java.util.Set;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.client.render.UseAnimationSuppressor;
import punchy.client.state.UseItemStateMachine;
import punchy.config.PunchyConfig;
import punchy.util.ItemStackCompat;

/**
 * Every injector here is static and declared with require = 0, so Mixin applies whichever target
 * methods exist and skips the rest without failing.
 */
@Mixin(ItemProperties.class)
public class ItemPropertiesMixin {
    /**
     * Resolved once when the class loads; a null result makes getFishingHook return null, so the
     * cast value computed here stays at 0 and the original function's positive value is the only
     * way to show a cast.
     */
    private static final Field PUNCHY_FISHING_FIELD = resolveFishingField();
    /**
     * Compared against the path string of the property id only, so any id whose path is one of
     * these strings is a candidate; the item checks in punch$wrapUsePropertiesInternal narrow it
     * further.
     */
    private static final Set<String> WRAPPED_USE_PROPERTIES = Set.of(
            "pull",
            "pulling",
            "charged",
            "firework",
            "cast",
            "blocking",
            "throwing",
            "tooting"
    );

    /**
     * Wraps the function after the lookup has produced it, so the original still decides which
     * function belongs to the item, and this code only decorates it.
     */
    @Inject(
            method = "getProperty",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private static void punchy$wrapUseProperties(Item item, ResourceLocation id, CallbackInfoReturnable<ItemPropertyFunction> cir) {
        punchy$wrapUsePropertiesInternal(item, id, cir);
    }

    /**
     * Second lookup target with remap disabled; it shares the handler with the getProperty
     * injection, so whichever of the two targets is present gets the same wrapping.
     */
    @Inject(
            method = "m_117829_",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void punchy$wrapUsePropertiesForge(
            Item item,
            ResourceLocation id,
            CallbackInfoReturnable<ItemPropertyFunction> cir
    ) {
        punchy$wrapUsePropertiesInternal(item, id, cir);
    }

    private static void punchy$wrapUsePropertiesInternal(
            Item item,
            ResourceLocation id,
            CallbackInfoReturnable<ItemPropertyFunction> cir
    ) {
        // A null original means the item has no function for this id; there is nothing to delegate
        // to, so the lookup result is left unchanged.
        ItemPropertyFunction original = cir.getReturnValue();
        if (original == null || item == null || id == null) {
            return;
        }
        String path = id.m_135815_();
        if (path == null || !WRAPPED_USE_PROPERTIES.contains(path)) {
            return;
        }
        // Bows, crossbows and rods get every listed path wrapped. Shields, tridents and goat
        // horns are wrapped only for their own path. Paths with no matching branch in
        // handleUseProperty fall through to the original.
        if (!(item instanceof BowItem) && !(item instanceof CrossbowItem) && !(item instanceof FishingRodItem)
                && !("blocking".equals(path) && item instanceof ShieldItem)
                && !("throwing".equals(path) && item instanceof TridentItem)
                && !("tooting".equals(path) && item == Items.f_220219_)) {
            return;
        }
        // The lambda captures path and original and runs handleUseProperty on every property read,
        // so camera, player and suppression state are checked per frame and not fixed at lookup
        // time.
        ItemPropertyFunction wrapped = (stack, level, entity, seed) ->
                handleUseProperty(path, original, stack, level, entity, seed);
        // Replacing the return value means callers of the lookup receive the wrapper, and the
        // wrapper falls back to original whenever a compute helper returns null.
        cir.setReturnValue(wrapped);
    }

    /**
     * Order matters: the blacklist check comes first so blacklisted stacks see the untouched
     * original, the horn mask comes next, and only then the per-path helpers. A helper's null
     * means "no opinion" and defers to original, while a number, including 0, replaces it.
     */
    private static float handleUseProperty(
            String path,
            ItemPropertyFunction original,
            ItemStack stack,
            ClientLevel level,
            LivingEntity entity,
            int seed
    ) {
        if (original == null) {
            return 0.0f;
        }
        // This tests the rendered stack against the blacklist, which differs from
        // isUsingBlacklistedItem, which tests the stack from m_21211_.
        if (stack != null && !stack.m_41619_() && PunchyConfig.isItemBlacklisted(stack)) {
            return original.m_141951_(stack, level, entity, seed);
        }
        // The masking test returns 0 outright without consulting original, so a masked horn model
        // shows its idle state.
        if ("tooting".equals(path) && shouldMaskHornTooting(stack, entity)) {
            return 0.0f;
        }
        // Only bow and crossbow stacks get a computed pull; any other item with a "pull" path
        // falls through to the final delegation.
        if ("pull".equals(path)) {
            if (stack != null && stack.m_41720_() instanceof BowItem) {
                Float value = computeBowPull(stack, level, entity);
                return value != null ? value : original.m_141951_(stack, level, entity, seed);
            }
            if (stack != null && stack.m_41720_() instanceof CrossbowItem) {
                Float value = computeCrossbowPull(stack, level, entity);
                return value != null ? value : original.m_141951_(stack, level, entity, seed);
            }
        }
        if ("pulling".equals(path) && stack != null
                && (stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem)) {
            Float value = computePulling(stack, entity);
            return value != null ? value : original.m_141951_(stack, level, entity, seed);
        }
        // A positive original value wins, so the computed cast only matters when original reports
        // 0 or less; for example, original 1.0 returns 1.0, and original 0.0 with a hook present
        // and a matching held rod returns 1.0 from computeFishingRodCast.
        if ("cast".equals(path) && stack != null && stack.m_41720_() instanceof FishingRodItem) {
            float orig = original.m_141951_(stack, level, entity, seed);
            if (orig > 0.0f) {
                return orig;
            }
            Float value = computeFishingRodCast(stack, entity);
            return value != null ? value : orig;
        }
        if ("blocking".equals(path) && stack != null && stack.m_41720_() instanceof ShieldItem) {
            Float value = computeBlocking(stack, entity);
            return value != null ? value : original.m_141951_(stack, level, entity, seed);
        }
        if ("throwing".equals(path)) {
            if (stack != null && stack.m_41720_() instanceof TridentItem) {
                Float value = computeTridentThrowing(stack, level, entity);
                return value != null ? value : original.m_141951_(stack, level, entity, seed);
            }
        }
        // Reached for paths with no branch above, for example "charged" or "firework", so those
        // wrapped paths keep their original values here.
        return original.m_141951_(stack, level, entity, seed);
    }

    /**
     * True only for a Player whose m_21211_ result is the very same ItemStack object as the
     * rendered one (an identity check, not an equality check); the final decision is delegated to
     * UseItemStateMachine with the hand from m_7655_.
     */
    private static boolean shouldMaskHornTooting(ItemStack stack, LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return false;
        }
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        if (stack != player.m_21211_()) {
            return false;
        }
        return UseItemStateMachine.shouldMaskVanillaHornUse(player, player.m_7655_());
    }

    /**
     * Returns null for non-rod stacks and non-players so handleUseProperty falls back to its own
     * orig. With a hook it returns 1 if either the main or the off stack matches by item and
     * components, otherwise 0.
     */
    private static Float computeFishingRodCast(ItemStack stack, LivingEntity entity) {
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof FishingRodItem)) {
            return null;
        }
        if (!(entity instanceof Player player)) {
            return null;
        }
        FishingHook hook = getFishingHook(player);
        if (hook == null) {
            return 0.0f;
        }
        ItemStack main = player.m_21205_();
        if (!main.m_41619_() && ItemStackCompat.isSameItemSameComponents(main, stack)) {
            return 1.0f;
        }
        ItemStack off = player.m_21206_();
        if (!off.m_41619_() && ItemStackCompat.isSameItemSameComponents(off, stack)) {
            return 1.0f;
        }
        return 0.0f;
    }

    /**
     * Reads the hook reflectively; any Throwable from the read or the cast is swallowed and
     * treated as no hook.
     */
    private static FishingHook getFishingHook(Player player) {
        if (player == null) {
            return null;
        }
        if (PUNCHY_FISHING_FIELD == null) {
            return null;
        }
        try {
            return (FishingHook) PUNCHY_FISHING_FIELD.get(player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Never returns a positive value. It either forces 0 for the local first-person player while
     * the matching stack's hand is suppressed or suppression is forced, or returns null so the
     * original blocking value shows.
     */
    private static Float computeBlocking(ItemStack stack, LivingEntity entity) {
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof ShieldItem)) {
            return null;
        }
        if (!(entity instanceof Player player)) {
            return null;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Blocking is only altered in first-person camera for the player held in f_91074_;
        // third-person views and other players keep the original pose.
        if (mc == null || mc.f_91066_ == null || mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON || mc.f_91074_ != player) {
            return null;
        }
        if (!player.m_6117_()) {
            return null;
        }
        ItemStack useStack = player.m_21211_();
        if (useStack == null || useStack.m_41619_() || !ItemStackCompat.isSameItemSameComponents(useStack, stack)) {
            return null;
        }
        // resolveUseHand repeats the use-stack checks and returns null when m_6117_ is false or
        // the stacks differ by item, so this guard mostly covers those cases.
        InteractionHand hand = resolveUseHand(player, stack);
        if (hand == null) {
            return null;
        }
        if (!UseAnimationSuppressor.isSuppressed(hand) && !UseAnimationSuppressor.isForced()) {
            return null;
        }
        return 0.0f;
    }

    /**
     * Unlike computeBlocking, a mismatch returns 0 rather than null, so a trident that is not the
     * current use stack reads as not throwing. Non-player entities get null and keep the original
     * value.
     */
    private static Float computeTridentThrowing(ItemStack stack, ClientLevel level, LivingEntity entity) {
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof TridentItem)) {
            return null;
        }
        if (entity == null) {
            return 0.0f;
        }
        if (shouldSuppress(stack, level, entity)) {
            return 0.0f;
        }
        if (entity instanceof Player player) {
            if (!player.m_6117_()) {
                return 0.0f;
            }
            ItemStack useStack = player.m_21211_();
            if (useStack == null || useStack.m_41619_() || !ItemStackCompat.isSameItemSameComponents(useStack, stack)) {
                return 0.0f;
            }
            // While suppression is forced the throw pose is held at 0; otherwise null lets the
            // original value drive the animation.
            return UseAnimationSuppressor.isForced() ? 0.0f : null;
        }
        return null;
    }

    /**
     * Tries two field names and then the first declared field of type FishingHook, in the order
     * getDeclaredFields reports them. Each attempt catches its own Throwable, so a failed lookup
     * or setAccessible call moves on to the next attempt, and null results only when all three
     * fail.
     */
    private static Field resolveFishingField() {
        try {
            Field field = Player.class.getDeclaredField("fishing");
            field.setAccessible(true);
            return field;
        } catch (Throwable ignored) {
        }
        try {
            Field field = Player.class.getDeclaredField("f_36083_");
            field.setAccessible(true);
            return field;
        } catch (Throwable ignored) {
        }
        try {
            for (Field field : Player.class.getDeclaredFields()) {
                if (field == null) {
                    continue;
                }
                if (field.getType() == FishingHook.class) {
                    field.setAccessible(true);
                    return field;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Matches by item identity only, ignoring components, and returns only 1 or 0 for a non-empty
     * stack. The null level passed to shouldSuppress has no effect because shouldSuppress does not
     * read level.
     */
    private static Float computePulling(ItemStack stack, LivingEntity entity) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        if (entity == null) {
            return 0.0f;
        }
        if (shouldSuppress(stack, null, entity)) {
            return 0.0f;
        }
        if (!entity.m_6117_()) {
            return 0.0f;
        }
        ItemStack useStack = entity.m_21211_();
        if (useStack == null || useStack.m_41619_() || useStack.m_41720_() != stack.m_41720_()) {
            return 0.0f;
        }
        return 1.0f;
    }

    /**
     * Returns elapsed ticks divided by 20, unclamped, so a long draw reports values above 1.0. For
     * other players it returns null and the original decides.
     */
    private static Float computeBowPull(ItemStack stack, ClientLevel level, LivingEntity entity) {
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof BowItem)) {
            return null;
        }
        if (entity == null) {
            return 0.0f;
        }
        if (shouldSuppress(stack, level, entity)) {
            return 0.0f;
        }
        if (entity instanceof Player player && player == Minecraft.m_91087_().f_91074_) {
            // The markers are the local player's alone; other players get null, so the original
            // decides. Clearing both when use stops makes the next draw measure from its own start
            // rather than a stale one.
            if (!entity.m_6117_()) {
                UseAnimationSuppressor.clearReleaseStart();
                UseAnimationSuppressor.clearMeshStart();
                return 0.0f;
            }
            if (!matchesUseStackLoose(player, stack)) {
                return 0.0f;
            }
            InteractionHand hand = resolveUseHand(player, stack);
            if (hand == null) {
                return 0.0f;
            }
            // When a release marker exists, remaining is derived from game time rather than from
            // the player, which keeps pull in step with the marker's timeline.
            int remaining = resolveRemainingTicks(player, level, hand);
            int startRemaining = UseAnimationSuppressor.getReleaseStartRemainingTicks(hand);
            long startTick = UseAnimationSuppressor.getReleaseStartTick(hand);
            int elapsed;
            // Example: startRemaining 100 and remaining 80 give elapsed 20, so pull is 1.0.
            // Without both markers, m_41779_ 100 and remaining 90 give elapsed 10, so pull is 0.5.
            if (startTick >= 0L && startRemaining >= 0) {
                elapsed = Math.max(0, startRemaining - remaining);
            } else {
                elapsed = stack.m_41779_() - remaining;
            }
            return elapsed / 20.0f;
        }
        return null;
    }

    /**
     * Same local-player timeline as computeBowPull but normalised to the charge duration. A
     * mesh-start marker takes priority over a release-start marker, and the raw fallback runs only
     * when neither marker passes its range check.
     */
    private static Float computeCrossbowPull(ItemStack stack, ClientLevel level, LivingEntity entity) {
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof CrossbowItem)) {
            return null;
        }
        if (entity == null) {
            return 0.0f;
        }
        // When CrossbowItem.m_40932_ is true the pull is pinned to 0 before any suppression or
        // timing check runs.
        if (CrossbowItem.m_40932_(stack)) {
            return 0.0f;
        }
        if (shouldSuppress(stack, level, entity)) {
            return 0.0f;
        }
        if (entity instanceof Player player && player == Minecraft.m_91087_().f_91074_) {
            if (!entity.m_6117_()) {
                UseAnimationSuppressor.clearReleaseStart();
                UseAnimationSuppressor.clearMeshStart();
                return 0.0f;
            }
            if (!matchesUseStackLoose(player, stack)) {
                return 0.0f;
            }
            int chargeDuration = CrossbowItem.m_40939_(stack);
            if (chargeDuration <= 0) {
                return 0.0f;
            }
            InteractionHand hand = resolveUseHand(player, stack);
            if (hand == null) {
                return 0.0f;
            }
            int remaining = resolveRemainingTicks(player, level, hand);
            int totalUse = stack.m_41779_();
            int endRemaining = Math.max(0, totalUse - chargeDuration);
            int meshStartRemaining = UseAnimationSuppressor.getMeshStartRemainingTicks(hand);
            // A marker is used only if it lies between endRemaining and totalUse, which is the
            // span in which charging happens.
            if (meshStartRemaining >= 0 && meshStartRemaining <= totalUse && meshStartRemaining >= endRemaining) {
                // The minimum of 1 avoids dividing by zero when the marker equals endRemaining.
                // Example: totalUse 100 and chargeDuration 25 give endRemaining 75; meshStart 90
                // and remaining 80 give window 15 and shownElapsed 10, so progress is about 0.667.
                int window = Math.max(1, meshStartRemaining - endRemaining);
                int shownElapsed = Math.max(0, meshStartRemaining - remaining);
                float progress = shownElapsed / (float) window;
                if (progress < 0.0f) {
                    progress = 0.0f;
                }
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                return progress;
            }
            int startRemaining = UseAnimationSuppressor.getReleaseStartRemainingTicks(hand);
            long startTick = UseAnimationSuppressor.getReleaseStartTick(hand);
            // The release marker is used only when both its tick and its remaining count are set
            // and its remaining count lies in the charge span; the same clamp to [0, 1] then
            // applies.
            if (startTick >= 0L && startRemaining >= 0 && startRemaining <= totalUse
                    && startRemaining >= endRemaining) {
                int window = Math.max(1, startRemaining - endRemaining);
                int shownElapsed = Math.max(0, startRemaining - remaining);
                float progress = shownElapsed / (float) window;
                if (progress < 0.0f) {
                    progress = 0.0f;
                }
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                return progress;
            }
            // This fallback is not clamped. Example: totalUse 100, remaining 80 and chargeDuration
            // 25 give 0.8, and remaining 70 gives 1.2.
            int elapsed = totalUse - remaining;
            return elapsed / (float) chargeDuration;
        }
        return null;
    }

    // Handle obfuscated runtime names for 0..4 property functions.
    @Inject(
            method = "method_43611",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void punchy$suppressUseState0(
            ItemStack stack,
            ClientLevel level,
            LivingEntity entity,
            int seed,
            CallbackInfoReturnable<Float> cir
    ) {
        // Skipped for a blacklisted rendered stack held by the local first-person player, so the
        // lambda runs normally. shouldSuppress separately skips when the use stack is blacklisted.
        if (shouldSkipBlacklist(stack, entity)) {
            return;
        }
        // Setting a return value at HEAD cancels the lambda body, so the property reads exactly 0;
        // with no value set, the original body runs.
        if (shouldSuppress(stack, level, entity)) {
            cir.setReturnValue(0.0f);
        }
    }

    @Inject(
            method = "method_27880",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void punchy$suppressUseState1(
            ItemStack stack,
            ClientLevel level,
            LivingEntity entity,
            int seed,
            CallbackInfoReturnable<Float> cir
    ) {
        if (shouldSkipBlacklist(stack, entity)) {
            return;
        }
        if (shouldSuppress(stack, level, entity)) {
            cir.setReturnValue(0.0f);
        }
    }

    @Inject(
            method = "method_27882",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void punchy$suppressUseState2(
            ItemStack stack,
            ClientLevel level,
            LivingEntity entity,
            int seed,
            CallbackInfoReturnable<Float> cir
    ) {
        if (shouldSkipBlacklist(stack, entity)) {
            return;
        }
        if (shouldSuppress(stack, level, entity)) {
            cir.setReturnValue(0.0f);
        }
    }

    @Inject(
            method = "method_27887",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void punchy$suppressUseState3(
            ItemStack stack,
            ClientLevel level,
            LivingEntity entity,
            int seed,
            CallbackInfoReturnable<Float> cir
    ) {
        if (shouldSkipBlacklist(stack, entity)) {
            return;
        }
        if (shouldSuppress(stack, level, entity)) {
            cir.setReturnValue(0.0f);
        }
    }

    @Inject(
            method = "method_27889",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void punchy$suppressUseState4(
            ItemStack stack,
            ClientLevel level,
            LivingEntity entity,
            int seed,
            CallbackInfoReturnable<Float> cir
    ) {
        if (shouldSkipBlacklist(stack, entity)) {
            return;
        }
        if (shouldSuppress(stack, level, entity)) {
            cir.setReturnValue(0.0f);
        }
    }

    /**
     * Mirrors computeCrossbowPull but requires a component-level match through matchesUseStack.
     * Each early return without a value lets the original lambda compute the charge.
     */
    @Inject(
            method = "method_27888",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void punchy$overrideCrossbowCharge(
            ItemStack stack,
            ClientLevel level,
            LivingEntity entity,
            int seed,
            CallbackInfoReturnable<Float> cir
    ) {
        if (shouldSkipBlacklist(stack, entity)) {
            return;
        }
        if (shouldSuppress(stack, level, entity)) {
            cir.setReturnValue(0.0f);
            return;
        }
        if (entity instanceof Player player && player == Minecraft.m_91087_().f_91074_) {
            // Clears both markers once m_6117_ is false so the next charge starts without leftover
            // timing.
            if (!entity.m_6117_()) {
                UseAnimationSuppressor.clearReleaseStart();
                UseAnimationSuppressor.clearMeshStart();
                return;
            }
            if (!matchesUseStack(player, stack)) {
                return;
            }
            // Unlike computeCrossbowPull, this m_40932_ check comes after the use-stack match, so
            // a non-matching stack reaches the original even when it is set.
            if (CrossbowItem.m_40932_(stack)) {
                cir.setReturnValue(0.0f);
                return;
            }
            int chargeDuration = CrossbowItem.m_40939_(stack);
            if (chargeDuration <= 0) {
                cir.setReturnValue(0.0f);
                return;
            }
            InteractionHand hand = resolveUseHand(player, stack);
            if (hand == null) {
                return;
            }
            int remaining = resolveRemainingTicks(player, level, hand);
            int totalUse = stack.m_41779_();
            int endRemaining = Math.max(0, totalUse - chargeDuration);
            int meshStartRemaining = UseAnimationSuppressor.getMeshStartRemainingTicks(hand);
            if (meshStartRemaining >= 0 && meshStartRemaining <= totalUse && meshStartRemaining >= endRemaining) {
                int window = Math.max(1, meshStartRemaining - endRemaining);
                int shownElapsed = Math.max(0, meshStartRemaining - remaining);
                float progress = shownElapsed / (float) window;
                if (progress < 0.0f) {
                    progress = 0.0f;
                }
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                cir.setReturnValue(progress);
                return;
            }
            int startRemaining = UseAnimationSuppressor.getReleaseStartRemainingTicks(hand);
            long startTick = UseAnimationSuppressor.getReleaseStartTick(hand);
            if (startTick >= 0L && startRemaining >= 0 && startRemaining <= totalUse
                    && startRemaining >= endRemaining) {
                int window = Math.max(1, startRemaining - endRemaining);
                int shownElapsed = Math.max(0, startRemaining - remaining);
                float progress = shownElapsed / (float) window;
                if (progress < 0.0f) {
                    progress = 0.0f;
                }
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                cir.setReturnValue(progress);
                return;
            }
            int elapsed = totalUse - remaining;
            cir.setReturnValue(elapsed / (float) chargeDuration);
            return;
        }
    }

    // Use-duration override, aligned to Punchy's item timeline.
    @Inject(
            method = "method_27890",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void punchy$overrideUseDuration(
            ItemStack stack,
            ClientLevel level,
            LivingEntity entity,
            int seed,
            CallbackInfoReturnable<Float> cir
    ) {
        // Reports elapsed use ticks divided by 20 for the local player. Example: m_41779_ 100 and
        // remaining 60 give 40 ticks, so 2.0. Only the release marker is cleared when m_6117_ is
        // false, and the mesh marker is left as is.
        if (shouldSkipBlacklist(stack, entity)) {
            return;
        }
        if (shouldSuppress(stack, level, entity)) {
            cir.setReturnValue(0.0f);
            return;
        }
        if (entity instanceof Player player && player == Minecraft.m_91087_().f_91074_) {
            if (!entity.m_6117_()) {
                UseAnimationSuppressor.clearReleaseStart();
                return;
            }
            if (!matchesUseStack(player, stack)) {
                return;
            }
            InteractionHand hand = resolveUseHand(player, stack);
            if (hand == null) {
                return;
            }
            int remaining = resolveRemainingTicks(player, level, hand);
            int elapsed = stack.m_41779_() - remaining;
            cir.setReturnValue(elapsed / 20.0f);
            return;
        }
    }

    // Handle obfuscated runtime name for blink.
    @Inject(
            method = "method_49351",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void punchy$overrideUseBlink(
            ItemStack stack,
            ClientLevel level,
            LivingEntity entity,
            int seed,
            CallbackInfoReturnable<Float> cir
    ) {
        // Produces a repeating ramp from remaining ticks: (remaining % 10) / 10 steps through 0.0
        // to 0.9. For example, remaining 23 gives 0.3 and remaining 20 gives 0.0.
        if (shouldSkipBlacklist(stack, entity)) {
            return;
        }
        if (shouldSuppress(stack, level, entity)) {
            cir.setReturnValue(0.0f);
            return;
        }
        if (entity instanceof Player player && player == Minecraft.m_91087_().f_91074_) {
            if (!entity.m_6117_()) {
                UseAnimationSuppressor.clearReleaseStart();
                return;
            }
            if (!matchesUseStack(player, stack)) {
                return;
            }
            InteractionHand hand = resolveUseHand(player, stack);
            if (hand == null) {
                return;
            }
            int remaining = resolveRemainingTicks(player, level, hand);
            cir.setReturnValue((remaining % 10) / 10.0f);
            return;
        }
    }

    /**
     * Decides whether use properties read 0 for the local first-person player, and may arm
     * suppression as a side effect. Returns false for empty stacks, a blacklisted use stack,
     * non-players, other cameras, other players, no matching use, or items kept by
     * shouldPreserveUseProperties.
     */
    private static boolean shouldSuppress(ItemStack stack, ClientLevel level, LivingEntity entity) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        if (isUsingBlacklistedItem(entity)) {
            return false;
        }

        if (entity instanceof Player player) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91066_ == null || mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
                return false;
            }
            if (mc.f_91074_ != player) {
                return false;
            }
            if (!player.m_6117_() || !matchesUseStackLoose(player, stack)) {
                return false;
            }
            // Keeps properties for items other than bows, crossbows, shields and tridents unless
            // suppression is forced.
            if (shouldPreserveUseProperties(stack)) {
                return false;
            }
            InteractionHand hand = player.m_7655_();
            if (hand == null) {
                return false;
            }
            // Arms suppression only once per use: when no release start tick exists and nothing is
            // suppressed yet, a bow or crossbow whose handed clip carries one of the trigger
            // effects suppresses that hand. Crossbows are skipped while m_40932_ is true.
            if (UseAnimationSuppressor.getReleaseStartTick() < 0L && !UseAnimationSuppressor.isSuppressed()) {
                if (stack.m_41720_() instanceof BowItem) {
                    AnimationClip clip = PunchyAnimationManager.resolveHandedClip("use_bow", mc, hand);
                    if (clip != null && (clip.hasEffectAny("start_mesh_animation")
                            || clip.hasEffectAny("loadstart")
                            || clip.hasEffectAny("load_start"))) {
                        UseAnimationSuppressor.suppress(hand);
                    }
                } else if (stack.m_41720_() instanceof CrossbowItem) {
                    if (!CrossbowItem.m_40932_(stack)) {
                        AnimationClip clip = PunchyAnimationManager.resolveHandedClip("use_crossbow", mc, hand);
                        if (clip != null && (clip.hasEffectAny("start_mesh_animation")
                                || clip.hasEffectAny("loadstart")
                                || clip.hasEffectAny("load_start")
                                || clip.hasEffectAny("suppress_mesh_animation"))) {
                            UseAnimationSuppressor.suppress(hand);
                        }
                    }
                }
            }

            // The gates are checked before the suppression flags, so either gate can hold
            // properties at 0 even when the hand is not suppressed.
            if (shouldGateUseDuration(entity)) {
                return true;
            }
            if (shouldGateCrossbowCharge(stack, entity)) {
                return true;
            }
            return UseAnimationSuppressor.isSuppressed(hand) || UseAnimationSuppressor.isForced();
        }
        return false;
    }

    /**
     * Returns false for shields, tridents, bows and crossbows, and for every item while
     * suppression is forced. Returns true for any other non-empty stack, which makes
     * shouldSuppress leave that item's properties alone.
     */
    private static boolean shouldPreserveUseProperties(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        if (stack.m_41720_() instanceof ShieldItem || stack.m_41720_() instanceof TridentItem) {
            return false;
        }
        if (UseAnimationSuppressor.isForced()) {
            return false;
        }
        return !(stack.m_41720_() instanceof BowItem) && !(stack.m_41720_() instanceof CrossbowItem);
    }

    /**
     * Holds use duration at 0 while the current pose clip named "use_bow" is playing and has a
     * trigger effect that is not yet active at the clip's current time. Once any trigger becomes
     * active the gate opens and the real duration shows.
     */
    private static boolean shouldGateUseDuration(LivingEntity entity) {
        if (isUsingBlacklistedItem(entity)) {
            return false;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91066_ == null || mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            return false;
        }
        if (!(entity instanceof Player) || mc.f_91074_ != entity) {
            return false;
        }

        // POSE_HANDLER is shared animation state, so the gate follows whichever clip is currently
        // playing, not one resolved for the given hand.
        AnimationClip clip = PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
        if (clip == null || !PunchyAnimationManager.POSE_HANDLER.isPlaying()) {
            return false;
        }

        if (!PunchyAnimationManager.isClipNamed(clip, "use_bow")) {
            return false;
        }

        boolean hasTrigger = clip.hasEffectAny("start_mesh_animation")
                || clip.hasEffectAny("loadstart")
                || clip.hasEffectAny("load_start");
        if (!hasTrigger) {
            return false;
        }

        float time = PunchyAnimationManager.POSE_HANDLER.getCurrentTime();
        boolean started = clip.isEffectActive("start_mesh_animation", time)
                || clip.isEffectActive("loadstart", time)
                || clip.isEffectActive("load_start", time);
        return !started;
    }

    /**
     * True while a crossbow's hand is suppressed but no release start tick is recorded for that
     * hand, so charge stays at 0 until the release marker exists. Crossbows for which m_40932_ is
     * true are excluded.
     */
    private static boolean shouldGateCrossbowCharge(ItemStack stack, LivingEntity entity) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        if (!(stack.m_41720_() instanceof CrossbowItem)) {
            return false;
        }
        if (CrossbowItem.m_40932_(stack)) {
            return false;
        }
        if (!(entity instanceof Player player)) {
            return false;
        }
        if (!player.m_6117_()) {
            return false;
        }
        InteractionHand hand = resolveUseHand(player, stack);
        return hand != null
                && UseAnimationSuppressor.isSuppressed(hand)
                && UseAnimationSuppressor.getReleaseStartTick(hand) < 0L;
    }

    /**
     * Strict match: same item and same components, through ItemStackCompat.
     */
    private static boolean matchesUseStack(Player player, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) {
            return false;
        }
        ItemStack useStack = player.m_21211_();
        if (useStack == null || useStack.m_41619_()) {
            return false;
        }
        return ItemStackCompat.isSameItemSameComponents(useStack, stack);
    }

    /**
     * Loose match: the same item object only, so stacks that differ in components still match.
     */
    private static boolean matchesUseStackLoose(Player player, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) {
            return false;
        }
        ItemStack useStack = player.m_21211_();
        if (useStack == null || useStack.m_41619_()) {
            return false;
        }
        return useStack.m_41720_() == stack.m_41720_();
    }

    /**
     * True only when a blacklisted, non-empty stack belongs to the local player viewed in first
     * person. In every other case the injectors continue to their suppression logic.
     */
    private static boolean shouldSkipBlacklist(ItemStack stack, LivingEntity entity) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        if (!(entity instanceof Player player)) {
            return false;
        }
        if (!PunchyConfig.isItemBlacklisted(stack)) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91066_ == null || mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            return false;
        }
        return mc.f_91074_ == player;
    }

    /**
     * Looks at the stack from m_21211_, not the rendered stack, and only while m_6117_ is true.
     */
    private static boolean isUsingBlacklistedItem(LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return false;
        }
        if (!player.m_6117_()) {
            return false;
        }
        ItemStack useStack = player.m_21211_();
        return PunchyConfig.isItemBlacklisted(useStack);
    }

    /**
     * Accepts a component match or a plain item match, so this is as permissive as
     * matchesUseStackLoose, and returns the hand from m_7655_.
     */
    private static InteractionHand resolveUseHand(Player player, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) {
            return null;
        }
        if (!player.m_6117_()) {
            return null;
        }
        ItemStack useStack = player.m_21211_();
        if (useStack == null || useStack.m_41619_()) {
            return null;
        }
        if (!ItemStackCompat.isSameItemSameComponents(useStack, stack)
                && useStack.m_41720_() != stack.m_41720_()) {
            return null;
        }
        return player.m_7655_();
    }

    /**
     * With a release start tick and a level, remaining is startRemaining minus the ticks elapsed
     * since that start, floored at 0. Example: start 1000, m_46467_ 1015 and startRemaining 40
     * give 25. Otherwise the player's m_21212_ value is used.
     */
    private static int resolveRemainingTicks(Player player, ClientLevel level, InteractionHand hand) {
        if (player == null) {
            return 0;
        }
        long start = UseAnimationSuppressor.getReleaseStartTick(hand);
        if (start >= 0L && level != null) {
            long elapsed = Math.max(0L, level.m_46467_() - start);
            int startRemaining = UseAnimationSuppressor.getReleaseStartRemainingTicks(hand);
            // A release tick without a stored remaining count falls through to the player's own
            // value instead of mixing the two timelines.
            if (startRemaining >= 0) {
                return Math.max(0, startRemaining - (int) elapsed);
            }
        }
        return player.m_21212_();
    }
}
