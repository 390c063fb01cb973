// Stand-in for the OEM framework class android.app.OplusActivityManager: the activity manager's
// OEM extensions. Its state is the device's, shared by all instances. The app in front comes from
// the app-switch stand-in (com.oplus.app.OplusAppSwitchManager.switchToFront), which also reports
// each start here so the prevent-indulge controller hears a listed package being started.
package android.app;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.os.RemoteException;

import com.oplus.app.IOplusAppStartController;
import com.oplus.app.OplusAppInfo;
import com.oplus.app.OplusAppSwitchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OplusActivityManager {
    private static final Object sLock = new Object();
    private static final List<String> sPreventIndulge = new ArrayList<>();
    private static IOplusAppStartController sController;
    // task id -> package, most recently started last
    private static final LinkedHashMap<Integer, String> sTasks = new LinkedHashMap<>();
    private static final Map<String, List<String>> sRestricted = new HashMap<>();
    private static final Map<String, Integer> sFromControlCenter = new HashMap<>();
    private static List<String> sAllowLaunch = new ArrayList<>();
    private static boolean sCallRefuseMode;
    private static boolean sChildSpaceMode;

    /** Called by the app-switch stand-in when a package is started into the front. */
    public static void onActivityStarting(String packageName) {
        IOplusAppStartController controller;
        synchronized (sLock) {
            Integer id = null;
            for (Map.Entry<Integer, String> e : sTasks.entrySet()) {
                if (e.getValue().equals(packageName)) {
                    id = e.getKey();
                }
            }
            if (id == null) {
                id = sTasks.size() + 1;
            }
            sTasks.remove(id);
            sTasks.put(id, packageName);
            controller = sPreventIndulge.contains(packageName) ? sController : null;
        }
        if (controller != null) {
            controller.preventStartMonitor(packageName);
        }
    }

    /** Up to maxNum tasks, the one in front first. */
    public static List<ActivityManager.RunningTaskInfo> getFilteredTasks(int maxNum, boolean ignoreLaunchAnimating) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        synchronized (sLock) {
            List<Integer> ids = new ArrayList<>(sTasks.keySet());
            for (int i = ids.size() - 1; i >= 0 && tasks.size() < maxNum; i--) {
                ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
                info.taskId = ids.get(i);
                info.topActivity = new ComponentName(sTasks.get(ids.get(i)), "");
                info.baseActivity = info.topActivity;
                tasks.add(info);
            }
        }
        String activity = OplusAppSwitchManager.getInstance().getFrontActivity();
        if (!tasks.isEmpty() && activity != null) {
            tasks.get(0).topActivity = new ComponentName(tasks.get(0).topActivity.getPackageName(), activity);
        }
        return tasks;
    }

    public void addBackgroundRestrictedInfo(String reason, List<String> restrictedAppList) throws RemoteException {
        synchronized (sLock) {
            sRestricted.put(reason, new ArrayList<>(restrictedAppList));
        }
    }

    /** The list given replaces the previous one; an empty list clears it. */
    public void addPreventIndulgeList(List<String> list) throws RemoteException {
        synchronized (sLock) {
            sPreventIndulge.clear();
            if (list != null) {
                sPreventIndulge.addAll(list);
            }
        }
    }

    public List<String> getPreventIndulgeList() {
        synchronized (sLock) {
            return new ArrayList<>(sPreventIndulge);
        }
    }

    public void setPreventIndulgeController(IOplusAppStartController controller) throws RemoteException {
        synchronized (sLock) {
            sController = controller;
        }
    }

    public List<OplusAppInfo> getAllTopAppInfos() throws RemoteException {
        List<OplusAppInfo> infos = new ArrayList<>();
        String front = OplusAppSwitchManager.getInstance().getFrontPackage();
        if (front != null) {
            OplusAppInfo info = new OplusAppInfo();
            info.appInfo = new ApplicationInfo();
            info.appInfo.packageName = front;
            info.windowingMode = 1;
            infos.add(info);
        }
        return infos;
    }

    public List<String> getTaskPkgList(int taskId) throws RemoteException {
        List<String> pkgs = new ArrayList<>();
        synchronized (sLock) {
            String pkg = sTasks.get(taskId);
            if (pkg != null) {
                pkgs.add(pkg);
            }
        }
        return pkgs;
    }

    public ComponentName getTopActivityComponentName() throws RemoteException {
        OplusAppSwitchManager switches = OplusAppSwitchManager.getInstance();
        String pkg = switches.getFrontPackage();
        if (pkg == null) {
            return null;
        }
        String activity = switches.getFrontActivity();
        return new ComponentName(pkg, activity == null ? "" : activity);
    }

    public void handleAppFromControlCenter(String packageName, int old) throws RemoteException {
        synchronized (sLock) {
            sFromControlCenter.put(packageName, old);
        }
    }

    public boolean isAppCallRefuseMode() throws RemoteException {
        return sCallRefuseMode;
    }

    public void setAppCallRefuseMode(boolean enable) throws RemoteException {
        sCallRefuseMode = enable;
    }

    public void setAllowLaunchApps(List<String> allowLaunchPkgs) throws RemoteException {
        synchronized (sLock) {
            sAllowLaunch = new ArrayList<>(allowLaunchPkgs);
        }
    }

    public void setChildSpaceMode(boolean isStart) throws RemoteException {
        sChildSpaceMode = isStart;
    }
}
