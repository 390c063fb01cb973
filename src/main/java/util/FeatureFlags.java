package util;

/** Reads a feature switch's text value from the feature config. */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** True when the switch text equals the expected value, case ignored. */
    public static boolean matches(String value, String expected) {
        return value != null && value.equalsIgnoreCase(expected);
    }
}
