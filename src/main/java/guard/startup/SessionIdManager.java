/*
 * Supplies one session id per instance, reusing the id in SessionStore when the stored start time
 * is under 30 seconds old and otherwise creating and storing a random UUID.
 */
package guard.startup;

import java.util.UUID;

import app.session.SessionStore;

public final class SessionIdManager {
    private String sessionId = null;
    private long startTime = 0L;

    SessionIdManager() {
    }

    public static SessionIdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final String getSessionId() {
        if (this.sessionId == null) {
            if (this.startTime == 0L) {
                this.startTime = SessionStore.loadStartTime();
            }
            // E.g. a start time 12000 ms ago gives elapsed 12000, inside (0, 30000), so the stored
            // id is reused; a stored start of 0 or one in the future falls outside and creates a
            // new id.
            long elapsed = System.currentTimeMillis() - this.startTime;
            // A session started less than 30 seconds ago keeps its stored id.
            if (elapsed > 0L && elapsed < 30000L) {
                this.sessionId = SessionStore.loadSessionId();
            } else {
                this.sessionId = UUID.randomUUID().toString();
                SessionStore.saveSessionId(this.sessionId);
            }
        }
        return this.sessionId;
    }

    private static final class InstanceHolder {
        private static final SessionIdManager INSTANCE = new SessionIdManager();
    }
}
