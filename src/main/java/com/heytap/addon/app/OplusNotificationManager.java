/*
 * Thin pass-through to the platform notification manager for drive-mode suppression and
 * navigation-app queries, keyed by user ID. Every method forwards its arguments unchanged and lets
 * RemoteException propagate to the caller.
 */
package com.heytap.addon.app;

import android.app.ColorNotificationManager;
import android.os.RemoteException;

public class OplusNotificationManager {
    private ColorNotificationManager mManager;

    /**
     * Created eagerly with each wrapper instance, so every OplusNotificationManager holds its own
     * platform object.
     */
    private android.app.OplusNotificationManager mOplusActivityManager = new android.app.OplusNotificationManager();

    public String[] getEnableNavigationApps(int forUserId) throws RemoteException{
        return mOplusActivityManager.getEnableNavigationApps(forUserId);
    }

    public boolean isDriveNavigationMode(String packageName, int forUserId) throws RemoteException{
        return mOplusActivityManager.isDriveNavigationMode(packageName, forUserId);
    }

    public boolean isSuppressedByDriveMode(int forUserId) throws RemoteException{
        return mOplusActivityManager.isSuppressedByDriveMode(forUserId);
    }

    public void setSuppressedByDriveMode(boolean suppressedByDrive, int forUserId) throws RemoteException{
        mOplusActivityManager.setSuppressedByDriveMode(suppressedByDrive, forUserId);
    }
}
