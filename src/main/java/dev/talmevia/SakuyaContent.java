/*
 * Registers the mod's entity types, items and sound events through the ENTITIES, ITEMS and SOUNDS
 * registers on TalmeVia, and handles two mod-bus events: one attaches SakuyaEntity attributes to
 * its type, the other adds the music disc to the Sakuya creative tab. The RegistryObject values
 * are resolved with get only inside event handlers and suppliers, after registration has run.
 * Watch is a single-stack item reported as damageable and limited to one enchantment. Knife is a
 * stackable sword that, when f_46443_ is false and TimeStopRuntime does not report the thrower
 * frozen, throws one KnifeEntity or a fan of three. init only forwards to TimeStopNetwork.init.
 */
package dev.talmevia;

import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "sakuya", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SakuyaContent {
    /**
     * The registry name and the id string at the end of the builder are both sakuya, and the
     * supplier runs only when the register builds the type.
     */
    public static final RegistryObject<EntityType<SakuyaEntity>> SAKUYA_ENTITY =
            TalmeVia.ENTITIES.register("sakuya", () -> EntityType.Builder.<SakuyaEntity>m_20704_(SakuyaEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1).m_20712_("sakuya:sakuya"));
    /**
     * The egg takes the RegistryObject itself rather than its value, so the entity type need not
     * exist yet when the egg is built; the two hex numbers are its base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = TalmeVia.ITEMS.register("sakuya_spawn_egg",
            () -> new ForgeSpawnEggItem(SAKUYA_ENTITY, 0xDDE6F1, 0x405999, new Item.Properties()));
    public static final RegistryObject<SoundEvent> THEME_SOUND = TalmeVia.SOUNDS.register("sakuya_theme",
            () -> SoundEvent.m_262824_(TalmeVia.id("sakuya_theme")));
    public static final RegistryObject<SoundEvent> SHATTER_SOUND = TalmeVia.SOUNDS.register("time_shatter",
            () -> SoundEvent.m_262824_(TalmeVia.id("time_shatter")));

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Without this pairing the entity type would have no attribute set to spawn with.
        event.put(SAKUYA_ENTITY.get(), SakuyaEntity.attributes());
    }

    public static final RegistryObject<Item> WATCH = TalmeVia.ITEMS.register("sakuya_stopwatch", Watch::new);
    public static final RegistryObject<Item> KNIFE = TalmeVia.ITEMS.register("sakuya_knife", Knife::new);
    /**
     * Built like the Sakuya type above but in the MISC category, with its own id string.
     */
    public static final RegistryObject<EntityType<KnifeEntity>> KNIFE_ENTITY = TalmeVia.ENTITIES.register(
            "sakuya_knife", () -> EntityType.Builder.<KnifeEntity>m_20704_(KnifeEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1).m_20712_("sakuya:sakuya_knife"));
    public static final RegistryObject<SoundEvent> RECALL_SOUND =
            TalmeVia.SOUNDS.register("sakuya_recall", () -> SoundEvent.m_262824_(TalmeVia.id("sakuya_recall")));
    public static final RegistryObject<SoundEvent> MENU_HOVER =
            TalmeVia.SOUNDS.register("menu_hover", () -> SoundEvent.m_262824_(TalmeVia.id("menu_hover")));
    public static final RegistryObject<SoundEvent> MENU_DENIED =
            TalmeVia.SOUNDS.register("menu_denied", () -> SoundEvent.m_262824_(TalmeVia.id("menu_denied")));
    public static final RegistryObject<SoundEvent> STOP_SOUND = TalmeVia.SOUNDS.register("sakuya_time_stop",
            () -> SoundEvent.m_262824_(TalmeVia.id("sakuya_time_stop")));
    public static final RegistryObject<SoundEvent> RESUME_SOUND = TalmeVia.SOUNDS.register("sakuya_time_resume",
            () -> SoundEvent.m_262824_(TalmeVia.id("sakuya_time_resume")));
    public static final RegistryObject<SoundEvent> KNIFE_THROW =
            TalmeVia.SOUNDS.register("sakuya_knife_throw",
                    () -> SoundEvent.m_262824_(TalmeVia.id("sakuya_knife_throw")));
    public static final RegistryObject<SoundEvent> KNIFE_HIT =
            TalmeVia.SOUNDS.register("sakuya_knife_hit",
                    () -> SoundEvent.m_262824_(TalmeVia.id("sakuya_knife_hit")));
    public static final RegistryObject<SoundEvent> CLOCK_TICK =
            TalmeVia.SOUNDS.register("sakuya_clock_tick",
                    () -> SoundEvent.m_262824_(TalmeVia.id("sakuya_clock_tick")));
    public static final RegistryObject<SoundEvent> SLOW_START = TalmeVia.SOUNDS.register("sakuya_slow_start",
            () -> SoundEvent.m_262824_(TalmeVia.id("sakuya_slow_start")));
    public static final RegistryObject<SoundEvent> DISC_SOUND =
            TalmeVia.SOUNDS.register("luna_dial_disc",
                    () -> SoundEvent.m_262824_(TalmeVia.id("luna_dial_disc")));
    /**
     * RecordItem takes 13 as the comparator signal, DISC_SOUND as a supplier resolved later, and
     * 3468 as the length in ticks, about 173 seconds at 20 ticks per second.
     */
    public static final RegistryObject<Item> MUSIC_DISC = TalmeVia.ITEMS.register("music_disc_luna_dial",
            () -> new RecordItem(13, DISC_SOUND, new Item.Properties().m_41487_(1), 3468));

    @SubscribeEvent
    public static void discTab(BuildCreativeModeTabContentsEvent event) {
        // Other tabs are left as they are; the disc is added only to the tab that
        // TalmeVia.SAKUYA_TAB resolves to.
        if (event.getTab() == TalmeVia.SAKUYA_TAB.get()) event.m_246326_(MUSIC_DISC.get());
    }

    public static void init() {
        TimeStopNetwork.init();
    }

    /**
     * A one-per-stack item that reports itself damageable with 1561 as its maximum damage; nothing
     * in this class damages it.
     */
    public static final class Watch extends Item {
        public Watch() {
            super(new Properties().m_41487_(1));
        }

        @Override
        public boolean isDamageable(ItemStack stack) {
            return true;
        }

        @Override
        public int getMaxDamage(ItemStack stack) {
            return 1561;
        }

        @Override
        public int m_6473_() {
            return 0;
        }

        @Override
        public boolean m_142522_(ItemStack stack) {
            // Returns the stack's own m_41768_ result rather than a fixed value.
            return stack.m_41768_();
        }

        @Override
        public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
            // Only Enchantments.f_44962_ may be applied at the table; every other enchantment is
            // refused.
            return enchantment == Enchantments.f_44962_;
        }

        @Override
        public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
            // A book qualifies only if it holds at least one enchantment and every one is
            // f_44962_; the emptiness check matters because allMatch is true on an empty set.
            Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(book);
            return !enchantments.isEmpty()
                    && enchantments.keySet().stream().allMatch(enchantment -> enchantment == Enchantments.f_44962_);
        }

        @Override
        public int m_8105_(ItemStack stack) {
            return 72_000;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            // Returns the held stack unchanged, with the level's f_46443_ flag passed as the
            // boolean, as Knife does at the end of its own use.
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
        }
    }

    /**
     * Stone-tier sword with 3 attack damage and -1.6 attack speed that stacks to 64, never wears,
     * and refuses every enchantment.
     */
    public static final class Knife extends SwordItem {
        public Knife() {
            super(Tiers.STONE, 3, -1.6F, new Properties());
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return 64;
        }

        @Override
        public boolean isDamageable(ItemStack stack) {
            return false;
        }

        @Override
        public int getMaxDamage(ItemStack stack) {
            return 0;
        }

        @Override
        public int m_6473_() {
            return 0;
        }

        @Override
        public boolean m_142522_(ItemStack stack) {
            return false;
        }

        @Override
        public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
            return false;
        }

        @Override
        public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
            return false;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // When f_46443_ is true or the player is frozen, nothing is thrown and the stack comes
            // back untouched.
            if (!level.f_46443_ && !TimeStopRuntime.frozenPlayer(player)) {
                // Sneaking throws a fan of three knives
                boolean spread = player.m_6144_()
                        && (player.m_7500_() || stack.m_41613_() >= 3);
                // A fan needs sneaking plus either the m_7500_ check or at least three knives, so
                // sneaking with a stack of 2 still throws one knife.
                int count = spread ? 3 : 1;
                Vec3 direction = player.m_20154_();
                // sideX and sideZ form a horizontal unit vector from the yaw, along which the
                // outer fan knives are shifted.
                double yaw = Math.toRadians(player.m_146908_());
                double sideX = Math.cos(yaw);
                double sideZ = Math.sin(yaw);
                for (int i = 0; i < count; i++) {
                    KnifeEntity knife = new KnifeEntity(level, player);
                    // Random value below 3 truncated to an int, so color is 0, 1 or 2.
                    knife.color = (int) (Math.random() * 3);
                    if (spread) {
                        // The centre knife (i 0) leads 0.65 along the look direction with no side
                        // shift; the outer two lead 0.10 and sit 0.32 to either side, i 1 at -0.32
                        // and i 2 at +0.32.
                        double lead = i == 0 ? 0.65D : 0.10D;
                        double side = i == 0 ? 0.0D : i == 1 ? -0.32D : 0.32D;
                        // The knife's position right after construction is the start of the offset
                        // and of the block check below.
                        Vec3 eye = knife.m_20182_();
                        Vec3 spawn = new Vec3(eye.f_82479_ + direction.f_82479_ * lead + sideX * side,
                                eye.f_82480_ + direction.f_82480_ * lead, eye.f_82481_ + direction.f_82481_ * lead + sideZ * side);
                        // Keep the offset knife in front of any block between it and the thrower
                        BlockHitResult block = level.m_45547_(new ClipContext(eye, spawn,
                                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                        if (block.m_6662_() != HitResult.Type.MISS) {
                            Vec3 hit = block.m_82450_();
                            double dx = spawn.f_82479_ - eye.f_82479_;
                            double dy = spawn.f_82480_ - eye.f_82480_;
                            double dz = spawn.f_82481_ - eye.f_82481_;
                            // On a hit the spawn moves to the hit point and is pulled back 0.02
                            // along the start-to-spawn line, e.g. a block 0.30 away leaves the
                            // knife 0.28 from the start.
                            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                            spawn = new Vec3(hit.f_82479_ - dx / length * 0.02D,
                                    hit.f_82480_ - dy / length * 0.02D, hit.f_82481_ - dz / length * 0.02D);
                        }
                        knife.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
                    }
                    // Every knife gets 2.5; the last argument is 0.35 for a single throw and 0 for
                    // fan knives, so the three keep their spacing.
                    knife.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 2.5F, spread ? 0.0F : 0.35F);
                    // Knives thrown by players passing the m_7500_ check get CREATIVE_ONLY pickup,
                    // so they do not turn into new items.
                    if (player.m_7500_()) knife.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
                    level.m_7967_(knife);
                    // Only the first knife plays the sound, so a fan is heard once.
                    if (i == 0) knife.m_5496_(SoundEvents.f_11687_, 0.6F, 1.0F);
                }
                // Outside the m_7500_ case the stack shrinks by the number thrown, 3 for a fan,
                // which the size check above ensures is there.
                if (!player.m_7500_()) stack.m_41774_(count);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
    }
}
