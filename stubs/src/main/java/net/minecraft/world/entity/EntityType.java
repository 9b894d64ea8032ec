// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>((t, l) -> null, MobCategory.MISC, 0.6F, 1.8F, "minecraft:player");
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, "minecraft:item");
    public static final EntityType<Display.TextDisplay> f_268607_ =
            new EntityType<>(Display.TextDisplay::new, MobCategory.MISC, 0.0F, 0.0F, "minecraft:text_display");
    public static final EntityType<Creeper> f_20558_ = new EntityType<>(Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F, "minecraft:creeper");
    public static final EntityType<Villager> VILLAGER = new EntityType<>(Villager::new, MobCategory.MISC, 0.6F, 1.95F, "minecraft:villager");

    public interface EntityFactory<T extends Entity> { T m_20721_(EntityType<T> type, Level level); }

    public final EntityFactory<T> factory;
    public final MobCategory category;
    public final float width, height;
    public final String id;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory; this.category = category; this.width = width; this.height = height; this.id = id;
    }

    /** Host: a new entity of this type in the level (not yet added). */
    public T create(Level level) { return factory.m_20721_(this, level); }

    @Override public String toString() { return id; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        public int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> m_20699_(float w, float h) { width = w; height = h; return this; }
        public Builder<T> m_20702_(int range) { trackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { updateInterval = interval; return this; }
        /**
         * The tracking range and update interval set on this builder are dropped here, while
         * Minecraft's built type keeps both.
         */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, width, height, id); }
    }
}
