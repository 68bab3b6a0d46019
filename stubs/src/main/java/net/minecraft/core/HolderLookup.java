// Stand-in for Minecraft's HolderLookup: Provider is the registry access passed to saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    /**
     * Provider has no methods here, unlike Minecraft's, which looks up registries.
     */
    interface Provider {
    }
}
