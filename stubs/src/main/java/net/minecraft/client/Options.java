// Stand-in for Minecraft's Options: the sound-source volume sliders, 1.0 until set.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

public class Options {
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public float getSoundSourceVolume(SoundSource source) {
        return volumes.getOrDefault(source, 1.0f);
    }

    public void setSoundSourceVolume(SoundSource source, float volume) {
        volumes.put(source, volume);
    }
}
