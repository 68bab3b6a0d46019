// Stand-in for Minecraft's EntityType: size and factory of a kind of entity, and the game's types the jobs use.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", new Builder<Player>(null).sized(0.6f, 1.8f));
    public static final EntityType<ItemEntity> ITEM = register("item", new Builder<ItemEntity>(ItemEntity::new).sized(0.25f, 0.25f));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", new Builder<LightningBolt>(LightningBolt::new).sized(0, 0));
    /** The host's one mob. */
    public static final EntityType<LivingEntity> PIG = register("pig", new Builder<LivingEntity>(LivingEntity::new).sized(0.9f, 0.9f));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final boolean fireImmune;

    private EntityType(Builder<T> b) {
        this.factory = b.factory;
        this.width = b.width;
        this.height = b.height;
        this.fireImmune = b.fireImmune;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f;
        private float height = 1.8f;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped here, unlike the game's builder, which stores it on the type.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Keeps /summon from making it; the stand-in has no /summon. */
        public Builder<T> noSummon() {
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        /**
         * The id is ignored here; the game uses it to look up the entity's data fixer type.
         */
        public EntityType<T> build(String id) {
            return new EntityType<>(this);
        }
    }
}
