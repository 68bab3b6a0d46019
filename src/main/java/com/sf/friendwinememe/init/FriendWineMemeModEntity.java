/*
 * Registers two entity types under the mod namespace through a deferred register. The holders stay
 * unbound until register hands the register to the mod event bus. Both types use the miscellaneous
 * category, cannot be summoned by command and take no fire damage; they differ only in size.
 */
package com.sf.friendwinememe.init;

import com.sf.friendwinememe.entity.BlockDisguiseEntity;
import com.sf.friendwinememe.entity.FloatingTransparencyEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class FriendWineMemeModEntity {
	public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "friendwinememe");

	/**
	 * A one-block cube; the id string given to build matches the registered name.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<BlockDisguiseEntity>> BLOCK_DISGUISE
			= ENTITIES.register("block_disguise", () -> EntityType.Builder.<BlockDisguiseEntity>of(BlockDisguiseEntity::new, MobCategory.MISC)
			.sized(1f, 1f)
			.noSummon()
			.fireImmune()
			.build(ResourceLocation.fromNamespaceAndPath("friendwinememe", "block_disguise").toString()));

	/**
	 * Same settings as BLOCK_DISGUISE, at half a block on each side.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<FloatingTransparencyEntity>> FLOATING_TRANSPARENCY
			= ENTITIES.register("floating_transparency", () -> EntityType.Builder.<FloatingTransparencyEntity>of(FloatingTransparencyEntity::new, MobCategory.MISC)
			.sized(0.5f, 0.5f)
			.noSummon()
			.fireImmune()
			.build(ResourceLocation.fromNamespaceAndPath("friendwinememe", "floating_transparency").toString()));

	/**
	 * Must run with the mod event bus during mod construction, or reading BLOCK_DISGUISE or
	 * FLOATING_TRANSPARENCY fails.
	 */
	public static void register(IEventBus bus) {
		ENTITIES.register(bus);
	}
}
