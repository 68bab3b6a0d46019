/*
 * Registers, on the client only, the renderers for the mod's block disguise and floating
 * transparency entity types. Each type is bound to its renderer's constructor when NeoForge fires
 * the renderer registration event.
 */
package com.sf.friendwinememe.client;

import com.sf.friendwinememe.init.FriendWineMemeModEntity;
import com.sf.friendwinememe.renderer.BlockDisguiseRenderer;
import com.sf.friendwinememe.renderer.FloatingTransparencyRenderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "friendwinememe", value = Dist.CLIENT)
public class ClientSetup {
	@SubscribeEvent
	public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(FriendWineMemeModEntity.BLOCK_DISGUISE.get(), BlockDisguiseRenderer::new);
		event.registerEntityRenderer(FriendWineMemeModEntity.FLOATING_TRANSPARENCY.get(), FloatingTransparencyRenderer::new);
	}
}
