package app.config;

/**
 * The configuration entry of the initializer list; it holds no state of its own.
 */
public final class ConfigInitializer {
}
