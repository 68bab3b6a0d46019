/*
 * Maps scheme names to sound ids in a fixed order, and falls back to the first entry for names it
 * does not know.
 */
package com.sf.friendwinememe.init;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class FriendWineMemeModMainMusicRegistry {

	/**
	 * Insertion order matters here: getDefault returns whichever entry was put first, currently
	 * transparency_mode_music.
	 */
	public static final Map<String, ResourceLocation> MUSIC = new LinkedHashMap<>();

	static {
		// 透明药默认就是 transparency_mode_music
		MUSIC.put("transparency_mode_music", ResourceLocation.fromNamespaceAndPath("friendwinememe", "transparency_mode_music"));
		MUSIC.put("ba_qian_li_lu_ming_yue_zhao", ResourceLocation.fromNamespaceAndPath("friendwinememe", "ba_qian_li_lu_ming_yue_zhao"));
	}

	/** 按方案名取曲，未知名返回默认（透明药那首） */
	public static ResourceLocation get(String name) {
		ResourceLocation rl = MUSIC.get(name);
		return rl != null ? rl : getDefault();
	}

	/** 默认曲（首个登记项） */
	public static ResourceLocation getDefault() {
		// Works only while the map has at least one entry; on an empty map next() throws
		// NoSuchElementException.
		return MUSIC.values().iterator().next();
	}

	/** 全部曲名 */
	public static Iterable<String> names() {
		// Returns the live key set rather than a copy.
		return MUSIC.keySet();
	}
}
