// Stand-in for the OEM framework class android.app.OplusWhiteListManager: the system's process
// white lists (global lists per user, and processes protected for a while at a stage of their work).
package android.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OplusWhiteListManager {
    private static final Map<Integer, ArrayList<String>> sGlobal = new HashMap<>();
    private static final ArrayList<String> sGlobalProcesses = new ArrayList<>();
    // process name -> protected until (elapsed ms given by the caller)
    private static final Map<String, Long> sStageProtect = new HashMap<>();

    public OplusWhiteListManager(Context context) {
    }

    /** Puts a package on a user's global white list (the system's own configuration). */
    public static synchronized void addGlobalWhiteList(String packageName, int userId) {
        sGlobal.computeIfAbsent(userId, u -> new ArrayList<>()).add(packageName);
        sGlobalProcesses.add(packageName);
    }

    public void addStageProtectInfo(String processName, long timeout) {
        synchronized (OplusWhiteListManager.class) {
            sStageProtect.put(processName, timeout);
        }
    }

    public ArrayList<String> getGlobalProcessWhiteList() {
        synchronized (OplusWhiteListManager.class) {
            return new ArrayList<>(sGlobalProcesses);
        }
    }

    public ArrayList<String> getGlobalWhiteList() {
        return getGlobalWhiteList(0);
    }

    public ArrayList<String> getGlobalWhiteList(int userId) {
        synchronized (OplusWhiteListManager.class) {
            return new ArrayList<>(sGlobal.getOrDefault(userId, new ArrayList<>()));
        }
    }

    /** The stage-protected processes whose name starts with the given package. */
    public ArrayList<String> getStageProtectListFromPkg(String pkg, int type) {
        ArrayList<String> list = new ArrayList<>();
        synchronized (OplusWhiteListManager.class) {
            for (String process : sStageProtect.keySet()) {
                if (process.startsWith(pkg)) {
                    list.add(process);
                }
            }
        }
        return list;
    }

    public void removeStageProtectInfo(String processName) {
        synchronized (OplusWhiteListManager.class) {
            sStageProtect.remove(processName);
        }
    }
}
