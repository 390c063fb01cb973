/*
 * Lazily created singleton that forwards access-control queries to the platform
 * com.oplus.app.OPlusAccessControlManager and adapts observers for it. Each caller's
 * IOplusAccessControlObserver is wrapped in a binder Stub and kept in a map, so unregistering can
 * hand the platform the same wrapper it registered. The Stub passes platform callbacks on to the
 * caller's observer.
 */
package com.heytap.addon.app;

import android.annotation.SuppressLint;
import android.os.RemoteException;

import com.color.app.ColorAccessControlManager;
import com.oplus.app.OplusAccessControlInfo;

import java.util.HashMap;
import java.util.Map;

public class OPlusAccessControlManager {
   private static final String TAG = "OPlusAccessControlManager";
   public static String ACCESS_CONTROL_LOCK_ENABLED = "access_control_lock_enabled";
   public static String TYPE_HIDE = "type_hide";
   public static String TYPE_ENCRYPT = "type_encrypt";
   public static int FLAG_HIDE_ICON = 1;
   public static int USER_CURRENT = com.oplus.app.OPlusAccessControlManager.USER_CURRENT;
   /**
    * Platform delegate that each public method forwards to; both constructors set it.
    */
   private com.oplus.app.OPlusAccessControlManager mOPlusAccessControlManager;
   private ColorAccessControlManager mColorAccessControlManager;

   /**
    * Double-checked locking: the outer test skips the lock once the instance exists, and the inner
    * test stops two threads that both saw null from each building an instance.
    */
   public static OPlusAccessControlManager getInstance() {
       if (sInstance == null) {
           synchronized(OPlusAccessControlManager.class) {
               if (sInstance == null) {
                   sInstance = new OPlusAccessControlManager(com.oplus.app.OPlusAccessControlManager.getInstance());
               }
           }
       }

       return sInstance;
   }

   private OPlusAccessControlManager(com.oplus.app.OPlusAccessControlManager oPlusAccessControlManager) {
       this.mOPlusAccessControlManager = oPlusAccessControlManager;
   }

   private OPlusAccessControlManager(ColorAccessControlManager colorAccessControlManager) {
       this.mColorAccessControlManager = colorAccessControlManager;
       this.mOPlusAccessControlManager = com.oplus.app.OPlusAccessControlManager.getInstance();
   }

   @SuppressLint({"LongLogTag"})
   public Map<String, Integer> getAccessControlAppsInfo(String type, int currentUserId) {
       return this.mOPlusAccessControlManager.getAccessControlAppsInfo(type, currentUserId);
   }

   public boolean getAccessControlEnabled(String type, int currentUserId) {
       return this.mOPlusAccessControlManager.getAccessControlEnabled(type, currentUserId);
   }

   public boolean getApplicationAccessControlEnabledAsUser(String packageName, int userId) {
       return this.mOPlusAccessControlManager.getApplicationAccessControlEnabledAsUser(packageName, userId);
   }

   public Map<String, Integer> getPrivacyAppInfo(int currentUserId) {
       return this.mOPlusAccessControlManager.getPrivacyAppInfo(currentUserId);
   }

   /**
    * Maps each caller observer to its binder wrapper, matched by the observer's equals and
    * hashCode, so unregister can find the exact wrapper object the platform holds.
    */
   private Map<IOplusAccessControlObserver, OPlusAccessControlManager.OplusAccessControlObserver> mObserverMap = new HashMap();

   public void registerAccessControlObserver(String pkgName, IOplusAccessControlObserver observer) {
       // A new wrapper is made on each call, so registering the same observer twice replaces its
       // map entry and only the latest wrapper can still be unregistered.
       OPlusAccessControlManager.OplusAccessControlObserver controlObserver = new OPlusAccessControlManager.OplusAccessControlObserver(observer);
       this.mObserverMap.put(observer, controlObserver);
       this.mOPlusAccessControlManager.registerAccessControlObserver(pkgName, controlObserver);
   }

   public void unregisterAccessControlObserver(String pkgName, IOplusAccessControlObserver observer) {
       // For an observer never registered here, remove returns null and the platform manager is
       // not called.
       OPlusAccessControlManager.OplusAccessControlObserver tempObserver = this.mObserverMap.remove(observer);
       if (tempObserver != null) {
           this.mOPlusAccessControlManager.unregisterAccessControlObserver(pkgName, tempObserver);
       }

   }

   /**
    * Stays null until the first getInstance call builds it.
    */
   private static OPlusAccessControlManager sInstance = null;

   class OplusAccessControlObserver extends com.oplus.app.IOplusAccessControlObserver.Stub {
       private final IOplusAccessControlObserver observer;

       OplusAccessControlObserver(IOplusAccessControlObserver observer) {
           this.observer = observer;
       }

       public void onEncryptEnableChange(boolean enable) throws RemoteException {
           this.observer.onEncryptEnableChange(enable);
       }

       /**
        * The OplusAccessControlInfo argument is dropped, as in onHideStateChange, so the addon
        * observer learns only that the state changed.
        */
       public void onEncryptStateChange(OplusAccessControlInfo info) throws RemoteException {
           this.observer.onEncryptStateChange();
       }

       public void onHideEnableChange(boolean enable) throws RemoteException {
           this.observer.onHideEnableChange(enable);
       }

       public void onHideStateChange(OplusAccessControlInfo info) throws RemoteException {
           this.observer.onHideStateChange();
       }
   }
}
