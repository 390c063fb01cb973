package app.session;

/**
 * The current session's id and the time it was saved, kept for the life of the process.
 */
public final class SessionStore {
    private static String sessionId;
    private static long startTime;

    public static synchronized long loadStartTime() {
        return startTime;
    }

    public static synchronized String loadSessionId() {
        return sessionId;
    }

    /** Saving an id starts its session now. */
    public static synchronized void saveSessionId(String id) {
        sessionId = id;
        startTime = System.currentTimeMillis();
    }
}
