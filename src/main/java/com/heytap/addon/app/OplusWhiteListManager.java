/*
 * Delegates whitelist and stage-protect operations to a platform whitelist manager built from the
 * Context passed to the constructor. Lists come back as the platform returns them, with no
 * wrapping or filtering here.
 */
package com.heytap.addon.app;

import android.app.OppoWhiteListManager;
import android.content.Context;

import java.util.ArrayList;

public class OplusWhiteListManager {

    OppoWhiteListManager mOppoWhiteListManager;

    android.app.OplusWhiteListManager mOplusWhiteListManager;

    /**
     * The context is used only to construct the platform manager, which every method in this class
     * depends on.
     */
    public OplusWhiteListManager(Context context){
        mOplusWhiteListManager = new android.app.OplusWhiteListManager(context);
    }

    /**
     * Both arguments, including dummyArgument, are forwarded unchanged to the platform.
     */
    public void addStageProtectInfo(String processName, long dummyArgument) {
        mOplusWhiteListManager.addStageProtectInfo(processName, dummyArgument);
    }

    public ArrayList<String> getGlobalProcessWhiteList(){
        return mOplusWhiteListManager.getGlobalProcessWhiteList();
    }

    public ArrayList<String> getGlobalWhiteList(){
        return mOplusWhiteListManager.getGlobalWhiteList();
    }

    public ArrayList<String> getStageProtectListFromPkg(String pkg, int type){
        return mOplusWhiteListManager.getStageProtectListFromPkg(pkg, type);
    }

    public void removeStageProtectInfo(String processName){
        mOplusWhiteListManager.removeStageProtectInfo(processName);
    }

    /**
     * This overload narrows the global whitelist query to one user ID, while the no-argument
     * version leaves the user choice to the platform.
     */
    public ArrayList<String> getGlobalWhiteList(int userId){
        return mOplusWhiteListManager.getGlobalWhiteList(userId);
    }
}
