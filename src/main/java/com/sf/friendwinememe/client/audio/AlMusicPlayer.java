package com.sf.friendwinememe.client.audio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

/**
 * Plays decoded OGG PCM data (loaded by {@link MusicDataCache}) through a single
 * OpenAL source so that playback can be paused, resumed and seeked.
 *
 * <p>Usage:
 * <pre>
 *   AlMusicPlayer p = new AlMusicPlayer();
 *   p.load(trackOgg);
 *   p.play();          // creates the source and starts playback
 *   p.pause();         // pauses OpenAL source + freezes our clock
 *   p.play();          // resumes where we paused
 *   p.seek(45.2);      // moves the clock and the OpenAL playback offset
 *   p.tick();          // advances the clock and frees a finished source
 * </pre>
 */
public class AlMusicPlayer {
    private int sourceId = AL10.AL_NONE;
    private final List<Integer> buffers = new ArrayList<>();
    private MusicData data;

    private double cursorSec = 0.0;
    private long lastNano = 0;
    private boolean playing = false;
    private float musicVolume = 1.0f;

    /** Seconds elapsed in the current track. */
    public double getCursorSec() { return cursorSec; }
    /** Total seconds of loaded music. */
    public double getTotalSec() { return data == null ? 0 : data.totalSec; }
    public boolean isPlaying() { return playing; }

    public boolean load(ResourceLocation ogg) {
        data = MusicDataCache.get(ogg);
        return data != null;
    }

    public void play() {
        if (data == null) return;
        playing = true;
        // A zero anchor makes the next updateCursor only record the time, so the paused gap is
        // never added to the cursor.
        lastNano = 0; // reset anchor
        if (sourceId != AL10.AL_NONE) {
            AL10.alSourcePlay(sourceId);
        } else {
            // A new source starts at cursorSec, which covers a fresh play, a play after seek while
            // stopped, and a play after the track ended.
            ensureSource();
        }
    }

    public void pause() {
        if (!playing) return;
        // The elapsed time is folded into the cursor before the flag clears, because updateCursor
        // is skipped while not playing.
        updateCursor();
        playing = false;
        if (sourceId != AL10.AL_NONE) AL10.alSourcePause(sourceId);
    }

    public void stop() {
        updateCursor();
        playing = false;
        releaseSource();
        // The cursor resets only after updateCursor, since that call can itself end the track and
        // clamp the cursor to totalSec.
        cursorSec = 0;
    }

    /** Seek to {@code sec} seconds. Clamped to track bounds. */
    public void seek(double sec) {
        if (data == null) return;
        // The clamp to [0, totalSec] keeps the OpenAL offset inside the buffer; with an active
        // source the offset is moved at once.
        cursorSec = Math.max(0, Math.min(sec, data.totalSec));
        if (sourceId != AL10.AL_NONE) {
            AL10.alSourcef(sourceId, AL11.AL_SEC_OFFSET, (float) cursorSec);
        }
    }

    /** Call once per frame. Advances the cursor from wall clock. */
    public void tick() {
        if (playing) updateCursor();
        if (sourceId != AL10.AL_NONE) {
            // A source that OpenAL stopped on its own at the end of the buffer is freed here, so
            // the next play builds a fresh one.
            int state = AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE);
            if (state == AL10.AL_STOPPED) releaseSource();
        }
    }

    public void applyVolume() {
        Options opts = Minecraft.getInstance().options;
        float master = opts.getSoundSourceVolume(SoundSource.MASTER);
        float music = opts.getSoundSourceVolume(SoundSource.MUSIC);
        // Gain is the product of the two sliders, e.g. master 0.5 times music 0.8 gives 0.4.
        musicVolume = master * music;
        if (sourceId != AL10.AL_NONE) AL10.alSourcef(sourceId, AL10.AL_GAIN, musicVolume);
    }

    private void updateCursor() {
        if (data == null) return;
        long now = System.nanoTime();
        // The first call after play, source creation or load only sets the anchor and adds no
        // time.
        if (lastNano == 0) { lastNano = now; return; }
        double dt = (now - lastNano) / 1_000_000_000.0;
        lastNano = now;
        cursorSec += dt;
        // The wall clock decides the end of the track, not the OpenAL state, so cursor and audio
        // can drift by a frame.
        if (cursorSec >= data.totalSec) {
            cursorSec = data.totalSec;
            playing = false;
            releaseSource();
        }
    }

    private void ensureSource() {
        if (sourceId != AL10.AL_NONE || data == null) return;
        int s = AL10.alGenSources();
        if (s == AL10.AL_NONE) return;
        sourceId = s;

        // Each new source uploads the whole PCM again into a new buffer, which releaseSource frees
        // with the source.
        int buf = AL10.alGenBuffers();
        int format = data.channels == 2 ? AL10.AL_FORMAT_STEREO16 : AL10.AL_FORMAT_MONO16;
        AL10.alBufferData(buf, format, data.pcm, data.sampleRate);
        buffers.add(buf);
        AL10.alSourcei(sourceId, AL10.AL_BUFFER, buf);

        // The offset is set before playback starts, so a resume or a seek made while stopped
        // continues from cursorSec.
        AL10.alSourcef(sourceId, AL11.AL_SEC_OFFSET, (float) cursorSec);
        AL10.alSourcef(sourceId, AL10.AL_GAIN, musicVolume);
        AL10.alSourcei(sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
        AL10.alSource3f(sourceId, AL10.AL_POSITION, 0f, 0f, 0f);
        AL10.alSourcei(sourceId, AL10.AL_LOOPING, AL10.AL_FALSE);
        AL10.alSourcePlay(sourceId);
        lastNano = 0;
    }

    private void releaseSource() {
        if (sourceId == AL10.AL_NONE) return;
        AL10.alSourceStop(sourceId);
        // The buffer is freed with the source, once no source uses it.
        AL10.alDeleteSources(sourceId);
        sourceId = AL10.AL_NONE;
        for (int b : buffers) AL10.alDeleteBuffers(b);
        buffers.clear();
    }

    public void dispose() {
        releaseSource();
    }
}
