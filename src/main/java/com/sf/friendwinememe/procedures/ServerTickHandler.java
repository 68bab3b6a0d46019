/*
 * After every server tick, advances RangeModeManager once by calling its tick method, which the
 * range-mode states registered elsewhere depend on.
 */
package com.sf.friendwinememe.procedures;

import com.sf.friendwinememe.client.RangeModeManager;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 每个服务器 tick 驱动 RangeModeManager。
 */
@EventBusSubscriber(modid = "friendwinememe")
public class ServerTickHandler {

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		RangeModeManager.tick();
	}
}
