package platform;

/**
 * The OEM platform version; AppUsageProvider only reads it.
 */
public final class OplusPlatform {
    public static int VERSION;

    private OplusPlatform() {
    }
}
