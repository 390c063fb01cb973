package compat;

/**
 * The compatibility level; AppUsageProvider only reads it.
 */
public final class CompatLevel {
    public static int LEVEL;

    private CompatLevel() {
    }
}
