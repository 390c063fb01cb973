package config;

/**
 * Loaded by ServiceSupplier before it hands out the config store.
 */
public final class ConfigManager {
    /** Read only to load this class. */
    public static int initMarker;

    private ConfigManager() {
    }
}
