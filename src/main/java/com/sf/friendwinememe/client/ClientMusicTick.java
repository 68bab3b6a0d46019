/*
 * Advances the music manager once per client tick and, after each GUI render, shows the lyric line
 * of the entity the manager picks as main. A client-only command flips a local flag that hides
 * lyrics, and the config switch must also allow them. The last shown line is kept so the title or
 * action bar is only set when the line changes.
 */
package com.sf.friendwinememe.client;

import com.mojang.brigadier.CommandDispatcher;
import com.sf.friendwinememe.Config;
import com.sf.friendwinememe.client.audio.LrcParser;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "friendwinememe", value = Dist.CLIENT)
public class ClientMusicTick {
	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post e) {
		MusicManager.INSTANCE.tick();
	}

	/**
	 * fwmplayerlyrics 快捷命令 — 开关本地歌词显示
	 */
	private static boolean lyricsDisabled = false;

	@SubscribeEvent
	public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
		// Each run flips the in-memory flag and reports the new state. The flag is a plain static
		// field, so it starts enabled again after the game restarts.
		d.register(Commands.literal("fwmplayerlyrics")
			.executes(ctx -> {
				lyricsDisabled = !lyricsDisabled;
				ctx.getSource().sendSuccess(() -> Component.translatable(
					lyricsDisabled ? "command.friendwinememe.playerlyrics.off" : "command.friendwinememe.playerlyrics.on"
				), false);
				return 1;
			}));
	}

	/**
	 * 根据当前播放歌曲时间显示歌词（Title 或动作栏）
	 * 仅主实体的歌词上屏
	 */
	private static LrcParser.Line lastLine = null;

	@SubscribeEvent
	public static void onRenderGui(RenderGuiEvent.Post event) {
		if (lyricsDisabled) return;
		if (!Config.isShowLyrics()) return;
		var mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) return;

		int mainId = MusicManager.INSTANCE.getMainEntityId();
		if (mainId < 0) {
			// 范围内无音乐，重置歌词
			lastLine = null;
			return;
		}

		float sec = MusicManager.INSTANCE.getCurrentSec(mainId);
		List<LrcParser.Line> lines = MusicManager.INSTANCE.getLyrics(mainId);
		LrcParser.Line line = LrcParser.lineAt(lines, sec);

		// This is a reference comparison, so the title or action bar is only set when lineAt
		// yields a different line object, not on every frame.
		if (line == lastLine) return;
		lastLine = line;

		if (line != null && !line.text.isEmpty()) {
			if (line.isTitle) {
				// Title timing in ticks: no fade-in, a 20 tick stay and a 10 tick fade-out.
				mc.gui.setTimes(0, 20, 10);
				mc.gui.setTitle(Component.literal(line.text));
				mc.gui.setSubtitle(Component.empty());
			} else {
				mc.gui.setOverlayMessage(Component.literal(line.text), false);
			}
		}
	}
}
