package level;

/** The guard level of the device; 0 while it is not bound. */
public final class GuardLevel {
    private static volatile int level;

    private GuardLevel() {
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }
}
