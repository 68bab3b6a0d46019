/*
 * When client reload listeners are registered, warms caches for every registered music id. It
 * loads the audio at sounds/<path>.ogg into MusicDataCache and parses sounds/<path>.lrc into
 * LRC_CACHE, keyed by the music id. getLyrics serves lyrics from that cache and loads them on
 * demand on a miss. A missing or unreadable lyric file is cached as an empty list, so it is not
 * retried until clear runs.
 */
package com.sf.friendwinememe.procedures;

import com.sf.friendwinememe.client.audio.LrcParser;
import com.sf.friendwinememe.client.audio.MusicDataCache;
import com.sf.friendwinememe.init.FriendWineMemeModMainMusicRegistry;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * 客户端注册重载监听器时预加载所有已注册的背景音乐资源，
 * 包括音频数据和 LRC 歌词文件，
 * 避免第一次播放时因资源读取/解析而卡顿。
 */
@EventBusSubscriber(modid = "friendwinememe", value = Dist.CLIENT)
public class MusicPreloader {

	/** LRC 歌词缓存：ResourceLocation → 解析后的行列表 */
	private static final Map<ResourceLocation, List<LrcParser.Line>> LRC_CACHE = new ConcurrentHashMap<>();

	@SubscribeEvent
	public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
		// For example, the id ns:song maps to ns:sounds/song.ogg and ns:sounds/song.lrc.
		for (ResourceLocation music : FriendWineMemeModMainMusicRegistry.MUSIC.values()) {

			// 预加载音频数据
			ResourceLocation ogg = ResourceLocation.fromNamespaceAndPath(
				music.getNamespace(), "sounds/" + music.getPath() + ".ogg");
			MusicDataCache.get(ogg);

			// 预加载 LRC 歌词
			ResourceLocation lrc = ResourceLocation.fromNamespaceAndPath(
				music.getNamespace(), "sounds/" + music.getPath() + ".lrc");
			loadLrc(music, lrc);
		}
	}

	/**
	 * 获取指定音乐的歌词行列表，优先从缓存读取。
	 */
	public static List<LrcParser.Line> getLyrics(ResourceLocation music) {
		List<LrcParser.Line> lines = LRC_CACHE.get(music);
		if (lines != null) return lines;

		// 缓存未命中，尝试即时加载
		ResourceLocation lrc = ResourceLocation.fromNamespaceAndPath(
			music.getNamespace(), "sounds/" + music.getPath() + ".lrc");
		return loadLrc(music, lrc);
	}

	private static List<LrcParser.Line> loadLrc(ResourceLocation music, ResourceLocation lrc) {
		try {
			// A missing resource makes orElseThrow throw, which the catch below turns into an
			// empty cached result.
			Resource resource = Minecraft.getInstance().getResourceManager().getResource(lrc).orElseThrow();
			try (InputStream in = resource.open()) {
				List<LrcParser.Line> parsed = LrcParser.parse(in);
				LRC_CACHE.put(music, parsed);
				return parsed;
			}
		} catch (Exception e) {
			// An immutable empty list is cached, so songs without lyrics skip the resource lookup
			// on later calls.
			List<LrcParser.Line> empty = List.of();
			LRC_CACHE.put(music, empty);
			return empty;
		}
	}

	/**
	 * 清空歌词缓存。
	 */
	public static void clear() {
		LRC_CACHE.clear();
	}
}
