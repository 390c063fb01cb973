/*
 * Thin facade over android.app.OplusActivityManager: each instance method forwards its arguments
 * to a delegate created in the constructor and lets RemoteException propagate. Two methods convert
 * types along the way. Top app infos come back wrapped in addon OplusAppInfo objects, and a
 * caller's OStartController is wrapped in an OplusAppStartController before it is set.
 */
package com.heytap.addon.app;

import android.app.ActivityManager;
import android.app.OppoActivityManager;
import android.content.ComponentName;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class OplusActivityManager {
   private OppoActivityManager mManager;
   private android.app.OplusActivityManager mOplusActivityManager;

   public OplusActivityManager() {
       // Each facade instance creates its own platform manager object.
       this.mOplusActivityManager = new android.app.OplusActivityManager();
   }

   /**
    * Static; passes only maxNum and ignoreLaunchAnimating to the platform's two-argument
    * getFilteredTasks.
    */
   public static List<ActivityManager.RunningTaskInfo> getFilteredTasks(int maxNum, int ignoreActivityType, int ignoreWindowingMode, boolean ignoreLaunchAnimating) {
       return android.app.OplusActivityManager.getFilteredTasks(maxNum, ignoreLaunchAnimating);
   }

   public void addBackgroundRestrictedInfo(String reason, List<String> restrictedAppList) throws RemoteException {
       this.mOplusActivityManager.addBackgroundRestrictedInfo(reason, restrictedAppList);
   }

   public void addPreventIndulgeList(List<String> prevenedApplist) throws RemoteException {
       this.mOplusActivityManager.addPreventIndulgeList(prevenedApplist);
   }

   public List<OplusAppInfo> getAllTopAppInfos() throws RemoteException {
       // Builds a new list in the platform's order with one wrapper per entry; an empty platform
       // list gives an empty result.
       List<com.oplus.app.OplusAppInfo> oAppInfos = this.mOplusActivityManager.getAllTopAppInfos();
       List<OplusAppInfo> appInfos = new ArrayList();

       for(int i = 0; i < oAppInfos.size(); ++i) {
           appInfos.add(new OplusAppInfo(oAppInfos.get(i)));
       }

       return appInfos;
   }

   public List<String> getTaskPkgList(int taskId) throws RemoteException {
       return this.mOplusActivityManager.getTaskPkgList(taskId);
   }

   public ComponentName getTopActivityComponentName() throws RemoteException {
       return this.mOplusActivityManager.getTopActivityComponentName();
   }

   public void handleAppFromControlCenter(String packageName, int old) throws RemoteException {
       this.mOplusActivityManager.handleAppFromControlCenter(packageName, old);
   }

   public boolean isAppCallRefuseMode() throws RemoteException {
       return this.mOplusActivityManager.isAppCallRefuseMode();
   }

   public void setAllowLaunchApps(List<String> allowLaunchPkgs) throws RemoteException {
       this.mOplusActivityManager.setAllowLaunchApps(allowLaunchPkgs);
   }

   public void setAppCallRefuseMode(boolean enable) throws RemoteException {
       this.mOplusActivityManager.setAppCallRefuseMode(enable);
   }

   public void setChildSpaceMode(boolean isStart) throws RemoteException {
       this.mOplusActivityManager.setChildSpaceMode(isStart);
   }

   public void setPreventIndulgeController(OStartController controller) throws RemoteException {
       // A new adapter wraps the controller on each call, so the platform receives a different
       // object every time.
       this.mOplusActivityManager.setPreventIndulgeController(new OplusAppStartController(controller));
   }
}
