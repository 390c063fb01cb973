/*
 * Application entry point that keeps itself in a static field and gives WorkManager a
 * configuration whose initialization and scheduling exceptions go to ErrorLogger. As a
 * ResponseCallback it supplies a token read from device-protected preferences, and it logs
 * responses that carry a system-time error code. onCreate sets up DorroToApi and posts a
 * GuardAppJob. The static initModules runs the module setup in order: logging, feature config,
 * work, database, network callback, receivers, process observer and package check. A final job
 * logs that the setup is done.
 */
package com.coloros.remoteguardservice;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.RemoteException;

import androidx.work.Configuration;

import app.initstate.WorkUtils;

import quaberia.QuabeRia;

import com.coloros.remoteguardservice.melrelio.network.DorroToApi;
import com.coloros.remoteguardservice.melrelio.network.bean.BaseResponse;

import melrelio.network.MelreLioNetworkCallback;

import database.DatabaseHolder;

import guard.thread.GuardExecutor;

import app.dorroto.DorroToFeatureConfig;

import database.DaoProvider;

import format.InitModulesDoneLogger;

import app.apkinfo.Logger;

import packages.PackageUtil;

import guard.prefs.PreferencesUtil;

import app.receiver.ReceiverRegistry;

import melrelio.remote.ResponseCallback;

import melrelio.report.MelreLioRepoHolder;

import task.GuardAppJob;

public class GuardServiceApp extends Application implements Configuration.Provider, ResponseCallback {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Set in both attachBaseContext and onCreate, so getInstance returns null only before
     * attachBaseContext has run.
     */
    private static GuardServiceApp sInstance;

    /** The process observer registered with the activity manager at the start. */
    private static AppProcessObserver sProcessObserver;

    public static GuardServiceApp getInstance() {
        return sInstance;
    }

    @Override
    public final Configuration getWorkManagerConfiguration() {
        Configuration.Builder builder = new Configuration.Builder();
        builder.setInitializationExceptionHandler(new ErrorLogger());
        builder.setSchedulingExceptionHandler(new ErrorLogger());
        return builder.build();
    }

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigning here, and not only in onCreate, lets code that runs between attachBaseContext
        // and onCreate (such as content providers) reach the instance.
        sInstance = this;
    }

    @Override
    public final String getToken() {
        // Returns the empty string when no "Vaid" value has been stored.
        return PreferencesUtil.getDeviceProtectedPrefs(this, "sp_family_guard_status").getString("Vaid", "");
    }

    @Override
    public final void onResponse(BaseResponse<?> baseResponse) {
        // getValue forces the lazily created repository into existence, and getClass throws a
        // NullPointerException if it yields null.
        MelreLioRepoHolder.getInstanceLazy().getValue().getClass();
        // A null response or any other code is ignored; only code 6000003 is logged.
        if (baseResponse != null && baseResponse.getCode() == 6000003) {
            Logger.debug("SingletonRepository", "system time error");
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.info("GuardServiceApp", "onCreate");
        sInstance = this;
        DorroToApi.setInstance(new DorroToApi(this));
        GuardExecutor.post(new GuardAppJob(3, this));
    }

    public static void initModules(GuardServiceApp guardServiceApp) {
        // getClass works as a null check, so a null argument fails here before any module is
        // touched.
        guardServiceApp.getClass();
        Logger.init(guardServiceApp);
        DorroToFeatureConfig.initialize(guardServiceApp);
        WorkUtils.init(guardServiceApp);
        DatabaseHolder.Instance.get(guardServiceApp).init();
        // Without this permission the callback is never registered, and MelreLioNetworkCallback
        // then receives no connectivity changes.
        if (guardServiceApp.checkSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            MelreLioNetworkCallback networkCallback = new MelreLioNetworkCallback(guardServiceApp);
            ((ConnectivityManager) guardServiceApp.getSystemService("connectivity"))
                    .registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        }
        // This reads sInstance, not the argument, so sInstance must already be set by
        // attachBaseContext or onCreate.
        ReceiverRegistry.getInstance(sInstance).registerReceivers();
        // The observer is kept in a static field so that it stays reachable after it is handed to
        // the activity manager.
        sProcessObserver = new AppProcessObserver(guardServiceApp);
        try {
            // A RemoteException is only logged, and the rest of the setup still runs.
            ActivityManager.getService().registerProcessObserver(sProcessObserver);
        } catch (RemoteException e) {
            Logger.error("GuardServiceApp", "registerProcessObserver error: " + e.getMessage());
        }
        boolean melrelioInstalled = PackageUtil.isInstalled(guardServiceApp, "com.coloros.melrelio");
        Logger.debug("QuabeRiaUtil", "checkMelreLioInstalled: " + melrelioInstalled);
        // When com.coloros.melrelio is absent, the QuabeRia data is cleared.
        if (!melrelioInstalled) {
            QuabeRia.clearQuabeRia(guardServiceApp);
        }
        DaoProvider.instance.getClass();
        GuardExecutor.execute(new GuardAppJob(4, new InitModulesDoneLogger(0)));
    }
}
