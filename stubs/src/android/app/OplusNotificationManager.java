// Stand-in for the OEM framework class android.app.OplusNotificationManager: the per-user
// drive-mode state of the notification service (apps allowed to notify while navigating, and
// whether notifications are suppressed by drive mode).
package android.app;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OplusNotificationManager {
    private static final Map<Integer, Set<String>> sNavigationApps = new HashMap<>();
    private static final Map<Integer, Boolean> sSuppressed = new HashMap<>();

    /** Marks a package as a navigation app for a user (what the user picks in drive-mode settings). */
    public static synchronized void setNavigationApp(String packageName, int userId, boolean enable) {
        Set<String> apps = sNavigationApps.computeIfAbsent(userId, u -> new HashSet<>());
        if (enable) {
            apps.add(packageName);
        } else {
            apps.remove(packageName);
        }
    }

    public String[] getEnableNavigationApps(int forUserId) throws RemoteException {
        synchronized (OplusNotificationManager.class) {
            return sNavigationApps.getOrDefault(forUserId, new HashSet<>()).toArray(new String[0]);
        }
    }

    public boolean isDriveNavigationMode(String packageName, int forUserId) throws RemoteException {
        synchronized (OplusNotificationManager.class) {
            return sNavigationApps.getOrDefault(forUserId, new HashSet<>()).contains(packageName);
        }
    }

    public boolean isSuppressedByDriveMode(int forUserId) throws RemoteException {
        synchronized (OplusNotificationManager.class) {
            return Boolean.TRUE.equals(sSuppressed.get(forUserId));
        }
    }

    public void setSuppressedByDriveMode(boolean suppressedByDrive, int forUserId) throws RemoteException {
        synchronized (OplusNotificationManager.class) {
            sSuppressed.put(forUserId, suppressedByDrive);
        }
    }
}
