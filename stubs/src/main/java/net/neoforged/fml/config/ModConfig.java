// Stand-in for NeoForge FML's net.neoforged.fml.config.ModConfig (NeoForge is not available here).
package net.neoforged.fml.config;

/** Only the qualifier of {@link Type}. */
public final class ModConfig {
    private ModConfig() {
    }

    /** Which side a config spec belongs to: SERVER files go to serverconfig/, CLIENT files to config/. */
    public enum Type {
        /**
         * No COMMON type here, unlike NeoForge's enum.
         */
        SERVER, CLIENT
    }
}
