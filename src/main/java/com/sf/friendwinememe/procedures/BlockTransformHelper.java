/*
 * Turns the block at a position into a BlockDisguiseEntity that carries its state, registry id,
 * block-entity NBT and duration, and replaces the block with air. TransformResult reports either
 * the new entity or a failure reason, and every failure is logged through fail. Checks that fail
 * before the block is touched simply return. If the entity cannot be added or any later step
 * throws, the original block and its NBT are put back.
 */
package com.sf.friendwinememe.procedures;

import com.sf.friendwinememe.FriendWineMemeMod;
import com.sf.friendwinememe.entity.BlockDisguiseEntity;
import com.sf.friendwinememe.init.FriendWineMemeModEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 方块转化辅助工具类。
 */
public class BlockTransformHelper {

	/**
	 * 转化结果
	 */
	public static class TransformResult {
		/**
		 * Non-null exactly when the transform succeeded. failReason is null in that case.
		 */
		public final BlockDisguiseEntity entity;
		public final String failReason;

		private TransformResult(BlockDisguiseEntity entity, String failReason) {
			this.entity = entity;
			this.failReason = failReason;
		}

		public static TransformResult ok(BlockDisguiseEntity entity) {
			return new TransformResult(entity, null);
		}

		public static TransformResult fail(String reason) {
			return new TransformResult(null, reason);
		}

		public boolean isSuccess() {
			return entity != null;
		}
	}

	/**
	 * 尝试将指定位置的方块转化为Block Disguise实体。
	 * 完整流程：基础检查 → 模型检查 → NBT备份 → 实体创建 → 值设置 → 容器清空 → 方块移除 → 实体加入世界。
	 * 实体加入世界失败或过程中抛出异常时尝试回滚（恢复原方块及其 NBT）。
	 *
	 * @param level      世界
	 * @param pos        目标方块位置
	 * @param durationMs 效果持续时长（毫秒）
	 * @return 转化结果
	 */
	public static TransformResult tryTransform(ServerLevel level, BlockPos pos, long durationMs) {
		// This state is read before anything changes. It is used both for the entity and for any
		// rollback.
		BlockState sourceState = level.getBlockState(pos);

		// 获取方块ID
		ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(sourceState.getBlock());
		if (blockId == null) {
			return fail(pos, "\u65b9\u5757\u6ca1\u6709\u6ce8\u518c ID: " + sourceState.getBlock());
		}

		// 检查方块是否有可渲染模型
		if (!hasBlockModel(sourceState)) {
			return fail(pos, "\u65b9\u5757\u6ca1\u6709\u53ef\u6e32\u67d3\u6a21\u578b: " + blockId);
		}

		// 备份BlockEntity NBT
		BlockEntity be = level.getBlockEntity(pos);
		// A block without a block entity leaves this tag empty, so the entity always receives a
		// tag rather than null.
		CompoundTag nbt = new CompoundTag();
		if (be != null) {
			try {
				nbt = be.saveWithoutMetadata(level.registryAccess());
				ResourceLocation typeId = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType());
				if (typeId == null) {
					return fail(pos, "\u5b9e\u4f53\u65b9\u5757\u6ca1\u6709\u6ce8\u518c ID: " + be.getType());
				}
				// saveWithoutMetadata leaves out the type id, so it is added here to make the tag
				// name its block-entity type.
				nbt.putString("id", typeId.toString());
			} catch (Exception ex) {
				FriendWineMemeMod.LOGGER.error("[FriendWineMeme] NBT \u4fdd\u5b58\u5931\u8d25: {}", be.getType(), ex);
				return fail(pos, "NBT \u4fdd\u5b58\u5931\u8d25: " + ex.getMessage());
			}
		}

		// 创建Block Disguise实体
		BlockDisguiseEntity entity;
		try {
			entity = FriendWineMemeModEntity.BLOCK_DISGUISE.get().create(level);
		} catch (Exception ex) {
			FriendWineMemeMod.LOGGER.error("[FriendWineMeme] \u5b9e\u4f53\u521b\u5efa\u5f02\u5e38", ex);
			return fail(pos, "\u5b9e\u4f53\u521b\u5efa\u5f02\u5e38: " + ex.getMessage());
		}
		if (entity == null) {
			return fail(pos, "\u5b9e\u4f53\u521b\u5efa\u8fd4\u56de null");
		}

		// 设置实体值
		try {
			entity.moveTo(pos.getX() + 0.5d, pos.getY(), pos.getZ() + 0.5d, 0, 0);
			entity.setBlockState(sourceState);
			entity.setBlockNbt(nbt);
			entity.setDurationMs(durationMs);
			entity.setOriginalBlockId(blockId);
			entity.setOriginalBlockEntityNbt(nbt);

			// 清空容器物品（内容已备份在 NBT 中），避免移除方块时掉落
			if (be instanceof Container container) {
				for (int i = 0; i < container.getContainerSize(); i++) {
					container.setItem(i, ItemStack.EMPTY);
				}
				container.setChanged();
			}

			// 移除方块（UPDATE_CLIENTS=2 + UPDATE_MOVE_BY_PISTON=64 = 66）
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), 66);

			// 实体加入世界
			if (!level.addFreshEntity(entity)) {
				// 加入世界失败：回滚原方块（带 BlockEntity NBT）
				level.setBlock(pos, sourceState, Block.UPDATE_ALL);
				if (be != null) {
					BlockEntity restored = level.getBlockEntity(pos);
					if (restored != null) {
						restored.loadWithComponents(nbt, level.registryAccess());
						restored.setChanged();
					}
				}
				return fail(pos, "\u5b9e\u4f53\u52a0\u5165\u4e16\u754c\u5931\u8d25\uff0c\u5df2\u8fd8\u539f " + blockId);
			}

		} catch (Exception ex) {
			// 任何步骤抛出异常：尝试回滚原方块，防止丢失
			FriendWineMemeMod.LOGGER.error("[FriendWineMeme] \u8f6c\u5316\u5f02\u5e38\uff0c\u5c1d\u8bd5\u8fd8\u539f", ex);
			// The rollback has its own try so that a failure there cannot hide the first error.
			// The result still reports the original exception's message.
			try {
				level.setBlock(pos, sourceState, Block.UPDATE_ALL);
				if (be != null) {
					BlockEntity restored = level.getBlockEntity(pos);
					if (restored != null) {
						restored.loadWithComponents(nbt, level.registryAccess());
						restored.setChanged();
					}
				}
			} catch (Exception ignored) {}
			return fail(pos, "\u8f6c\u5316\u8fc7\u7a0b\u5f02\u5e38: " + ex.getMessage());
		}

		return TransformResult.ok(entity);
	}

	private static TransformResult fail(BlockPos pos, String reason) {
		FriendWineMemeMod.LOGGER.warn("[FriendWineMeme] \u8f6c\u5316\u5931\u8d25 pos={}: {}", pos, reason);
		return TransformResult.fail(reason);
	}

	/**
	 * Only four cases are rejected here: air, barrier, structure void and light. Every other block
	 * passes without its actual model being inspected.
	 */
	private static boolean hasBlockModel(BlockState state) {
		if (state.isAir()) return false;
		Block block = state.getBlock();
		if (block == Blocks.BARRIER) return false;
		if (block == Blocks.STRUCTURE_VOID) return false;
		if (block == Blocks.LIGHT) return false;
		return true;
	}
}
