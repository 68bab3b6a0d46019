/*
 * Builds and caches, per disguise entity id, a client-only block entity rebuilt from the NBT the
 * disguise carries, so it can be drawn with its own block entity renderer. get checks the cache,
 * then the failure set, and only then calls create. A failed build from real NBT is remembered, so
 * it is not retried or logged again on later calls. Entries last until clear or clearAll.
 */
package com.sf.friendwinememe.client;

import com.sf.friendwinememe.FriendWineMemeMod;
import com.sf.friendwinememe.entity.BlockDisguiseEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class DisguiseShadowCache {
	private static final Map<Integer, BlockEntity> SHADOW = new ConcurrentHashMap<>();
	/**
	 * Holds the entity ids whose rebuild failed. The reason string is stored but never read here.
	 */
	private static final Map<Integer, String> FAILED = new ConcurrentHashMap<>();

	public static BlockEntity get(BlockDisguiseEntity entity) {
		BlockEntity cached = SHADOW.get(entity.getId());
		if (cached != null) {
			return cached;
		}
		if (FAILED.containsKey(entity.getId())) {
			return null;
		}
		BlockEntity created = create(entity);
		if (created == null) {
			// Entities without NBT are not marked as failed, so a later call can still build once
			// NBT is present.
			if (entity.getOriginalBlockEntityNbt() != null && !entity.getOriginalBlockEntityNbt().isEmpty()) {
				FAILED.put(entity.getId(), "create returned null");
			}
			return null;
		}
		SHADOW.put(entity.getId(), created);
		return created;
	}

	public static void clear(int entityId) {
		SHADOW.remove(entityId);
		FAILED.remove(entityId);
	}

	public static void clearAll() {
		SHADOW.clear();
		FAILED.clear();
	}

	private static BlockEntity create(BlockDisguiseEntity entity) {
		CompoundTag nbt = entity.getOriginalBlockEntityNbt();
		if (nbt == null || nbt.isEmpty()) {
			return null;
		}

		// The block entity type comes from the NBT's id key. It is checked for presence,
		// parseability and registration in turn, and each failure is logged.
		String typeId = nbt.getString("id");
		if (typeId.isEmpty()) {
			logFail(entity, "NBT缺少字段");
			return null;
		}

		ResourceLocation typeRl = ResourceLocation.tryParse(typeId);
		if (typeRl == null) {
			logFail(entity, "ID错误: " + typeId);
			return null;
		}

		BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(typeRl);
		if (type == null) {
			logFail(entity, "实体方块未注册: " + typeRl);
			return null;
		}

		BlockPos pos = entity.blockPosition();
		BlockState state = entity.getBlockState();

		BlockEntity be;
		try {
			// Creation and loading are wrapped, so a block entity that throws is logged and
			// skipped instead of propagating the exception.
			be = type.create(pos, state);
		} catch (Exception ex) {
			logFail(entity, "null (" + typeRl + "): " + ex);
			return null;
		}
		if (be == null) {
			logFail(entity, "null: " + typeRl);
			return null;
		}

		try {
			be.loadWithComponents(nbt, Minecraft.getInstance().level.registryAccess());
		} catch (Exception ex) {
			logFail(entity, "实体方块 NBT 加载异常 (" + typeRl + "): " + ex);
			return null;
		}
		try {
			if (Minecraft.getInstance().level != null) {
				be.setLevel(Minecraft.getInstance().level);
			}
		} catch (Exception ex) {
			logFail(entity, "null (" + typeRl + "): " + ex);
			return null;
		}

		BlockEntityRenderDispatcher dispatcher = Minecraft.getInstance().getBlockEntityRenderDispatcher();
		// A block entity with no registered renderer counts as a failure, so nothing is cached for
		// it.
		if (dispatcher.getRenderer(be) == null) {
			logFail(entity, "找不到实体方块的原始渲染器: " + typeRl);
			return null;
		}
		return be;
	}

	private static void logFail(BlockDisguiseEntity entity, String reason) {
		FriendWineMemeMod.LOGGER.error("[FriendWineMeme] 重建失败 (entityId={}, block={}): {}", entity.getId(), entity.getOriginalBlockId(), reason);
	}
}
