package com.sf.friendwinememe.client.audio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Caches {@link MusicData} per OGG resource so consecutive track plays
 * don't re-parse the file every time.
 */
public class MusicDataCache {
    private static final Map<ResourceLocation, MusicData> CACHE = new ConcurrentHashMap<>();

    public static MusicData get(ResourceLocation ogg) {
        // A null from load is not stored, so a failed resource is loaded again on every call.
        return CACHE.computeIfAbsent(ogg, MusicData::load);
    }

    public static void clear() {
        CACHE.clear();
    }
}
