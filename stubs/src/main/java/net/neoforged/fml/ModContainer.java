// Stand-in for NeoForge's ModContainer: the loaded mod; a registered config is loaded from, or created in, config/ in the working directory.
package net.neoforged.fml;

import java.nio.file.Path;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        // The type is ignored here, unlike NeoForge, which loads each config type at its own time.
        spec.load(Path.of("config", fileName));
    }
}
