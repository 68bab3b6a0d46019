// Stand-in for Minecraft's SoundSource: the volume sliders the mod reads.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC
}
