// Stand-in for Minecraft's Registry: objects by id and ids by object.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        // Never frozen here; Minecraft rejects registration after freezing.
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        byValue.put(value, id);
        return value;
    }

    /** The object under id, or null. */
    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    /** The id of a registered object, or null. */
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }
}
