/*
 * Tracks one music player per entity id. Players are created from play packets and released by
 * stopFor or stopAll. Each tick picks a main entity, the in-range one whose music started
 * earliest, plays it and pauses every other one. Lyrics come from the preloader, and the player
 * cursor drives the lyric display.
 */
package com.sf.friendwinememe.client;

import com.sf.friendwinememe.Config;
import com.sf.friendwinememe.client.audio.AlMusicPlayer;
import com.sf.friendwinememe.client.audio.LrcParser;
import com.sf.friendwinememe.procedures.MusicPreloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class MusicManager {
	public static final MusicManager INSTANCE = new MusicManager();

	public static class State {
		AlMusicPlayer player;
		final long startMs;
		final ResourceLocation music;
		boolean playing;
		List<LrcParser.Line> lyrics = List.of();

		State(long startMs, ResourceLocation music) {
			this.startMs = startMs;
			this.music = music;
		}
	}

	private final Map<Integer, State> STATES = new ConcurrentHashMap<>();

	public void onPlayPacket(int entityId, long startTimeMs, ResourceLocation music) {
		// Any earlier track for this entity is disposed first. If the new file then fails to load,
		// the entity is left with no music.
		stopFor(entityId);
		State s = new State(startTimeMs, music);
		AlMusicPlayer p = new AlMusicPlayer();
		// Maps an id such as ns:song to the resource ns:sounds/song.ogg.
		ResourceLocation ogg = ResourceLocation.fromNamespaceAndPath(
			music.getNamespace(), "sounds/" + music.getPath() + ".ogg");
		if (!p.load(ogg)) {
			return;
		}
		s.lyrics = MusicPreloader.getLyrics(music);
		s.player = p;
		STATES.put(entityId, s);
	}

	public void stopFor(int entityId) {
		State s = STATES.remove(entityId);
		if (s == null) return;
		if (s.player != null) {
			s.player.dispose();
		}
	}

	public void stopAll() {
		// The keys are copied first because stopFor removes entries.
		for (Integer id : new ArrayList<>(STATES.keySet())) {
			stopFor(id);
		}
	}

	public int getMainEntityId() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) return -1;
		int maxDist = Config.getMusicDistance();
		double maxSqr = (double) maxDist * maxDist;
		int bestId = -1;
		// The largest elapsed time wins: music started 10 s ago beats music started 3 s ago. Ids
		// whose entity is not loaded or is beyond the configured distance are skipped, and -1
		// means none.
		double bestElapsed = -1;
		for (Map.Entry<Integer, State> e : STATES.entrySet()) {
			Entity entity = mc.level.getEntity(e.getKey());
			if (entity == null) continue;
			if (mc.player.distanceToSqr(entity) > maxSqr) continue;
			double elapsed = (System.currentTimeMillis() - e.getValue().startMs) / 1000.0;
			if (elapsed > bestElapsed) {
				bestElapsed = elapsed;
				bestId = e.getKey();
			}
		}
		return bestId;
	}

	public void tick() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) return;

		int maxDist = Config.getMusicDistance();
		double maxSqr = (double) maxDist * maxDist;
		int mainId = getMainEntityId();

		for (Map.Entry<Integer, State> e : STATES.entrySet()) {
			int id = e.getKey();
			State s = e.getValue();
			if (s.player == null) continue;
			s.player.applyVolume();
			// 非循环模式下播放完毕停止并清理
			if (!Config.isMusicLoop()) {
				// Elapsed time is counted on the wall clock from startMs, paused time included. A
				// 180 s track started 181 s ago is removed even if it was paused, and
				// ConcurrentHashMap allows that removal during iteration.
				double elapsed = (System.currentTimeMillis() - s.startMs) / 1000.0;
				if (elapsed >= s.player.getTotalSec()) {
					stopFor(id);
					continue;
				}
			}
			Entity entity = mc.level.getEntity(id);
			boolean inRange = entity != null && mc.player.distanceToSqr(entity) <= maxSqr;

			if (id == mainId && inRange) {
				if (!s.playing) {
					// Resumes from the player's own cursor after a pause.
					s.player.seek(s.player.getCursorSec());
					s.player.play();
					s.playing = true;
				} else {
					s.player.tick();
					// 循环模式下播放完毕从头重播
					if (!s.player.isPlaying() && Config.isMusicLoop()) {
						s.player.seek(0);
						s.player.play();
					}
				}
			} else {
				if (s.playing) {
					// Pausing keeps the cursor, so the track continues where it left off when this
					// entity becomes main again.
					s.player.pause();
					s.playing = false;
				}
			}
		}
	}

	public float getCurrentSec(int entityId) {
		State s = STATES.get(entityId);
		if (s != null && s.player != null) return (float) s.player.getCursorSec();
		// Returns -1 when this entity has no music.
		return -1;
	}

	public List<LrcParser.Line> getLyrics(int entityId) {
		State s = STATES.get(entityId);
		return s == null ? List.of() : s.lyrics;
	}

	public boolean hasMusic(int entityId) {
		return STATES.containsKey(entityId);
	}
}
