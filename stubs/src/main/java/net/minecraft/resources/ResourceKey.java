// Stand-in for Minecraft's ResourceKey: names a registry.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    public static <T> ResourceKey<T> createRegistryKey(ResourceLocation location) {
        // Each call makes a new key, while Minecraft interns keys, so equal locations give one
        // instance.
        return new ResourceKey<>(location);
    }
}
