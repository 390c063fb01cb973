/*
 * Holds four objects in generic fields whose meaning depends on how the instance was built.
 * getInstance lazily creates one process-wide registry holding the application plus install,
 * data-clear and logout receivers, and registerReceivers then registers those receivers. The
 * two-argument constructor instead fills the same fields with four constraint trackers, which the
 * tracker getters cast back. Because every getter and registerReceivers casts the fields, each
 * succeeds only on an instance built by its matching path.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import util.AppUtils;

import com.coloros.remoteguardservice.GuardServiceApp;
import com.coloros.remoteguardservice.melrelio.AppDataCleanReceiver;
import com.coloros.remoteguardservice.module.appusage.AppInstallReceiver;
import com.coloros.remoteguardservice.worker.receiver.LogoutReceiver;

import constraints.tracker.NetworkStateTracker;
import constraints.tracker.ConstraintTracker;
import constraints.tracker.BatteryStorageTracker;

import executor.TaskExecutor;

import kotlin.jvm.internal.Intrinsics;


// Receiver registry
public final class ReceiverRegistry {
    
    /**
     * Despite its name, holds the application on the singleton path and the battery-charging
     * tracker on the tracker path.
     */
    private Object context;
    private Object installReceiver;
    private Object dataCleanReceiver;
    private Object logoutReceiver;
    
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built registry
     * to other threads.
     */
    private static volatile ReceiverRegistry instance;
    
    public static ReceiverRegistry getInstance(GuardServiceApp app) {
        // The first check skips locking once the registry exists; the second, inside the lock,
        // stops two racing threads from each building one.
        if (instance == null) {
            synchronized (ReceiverRegistry.class) {
                if (instance == null) {
                    // Fields are filled on a local before it is assigned to instance, so no thread
                    // sees a partly filled singleton.
                    ReceiverRegistry registry = new ReceiverRegistry();
                    registry.installReceiver = new AppInstallReceiver();
                    registry.dataCleanReceiver = new AppDataCleanReceiver();
                    registry.logoutReceiver = new LogoutReceiver();
                    registry.context = app;
                    instance = registry;
                }
            }
        }
        // Later calls ignore their app argument and return the registry built on the first call.
        return instance;
    }
    
    /**
     * Reads the field that holds the application on the singleton path; the cast works only on
     * instances from the two-argument constructor.
     */
    public ConstraintTracker getBatteryChargingTracker() {
        return (ConstraintTracker) context;
    }
    
    public BatteryStorageTracker getBatteryNotLowTracker() {
        return (BatteryStorageTracker) installReceiver;
    }
    
    public ConstraintTracker getNetworkStateTracker() {
        return (ConstraintTracker) dataCleanReceiver;
    }
    
    public ConstraintTracker getStorageNotLowTracker() {
        return (ConstraintTracker) logoutReceiver;
    }
    
    /**
     * Fills the fields with constraint trackers instead of receivers: battery charging, battery not
     * low, network state and storage not low. Each tracker gets the application context, and the
     * three BatteryStorageTrackers differ only by their kind: 0, 1 or 2.
     */
    public ReceiverRegistry(Context context, TaskExecutor executor) {
        // The null checks throw at once on a null context or a null application context, before
        // any tracker is built.
        Intrinsics.checkNotNullParameter(context, "context");
        
        Context firstContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(firstContext, "context.applicationContext");
        BatteryStorageTracker batteryChargingTracker = new BatteryStorageTracker(
            firstContext, 
            executor, 
            0
        );
        
        Context secondContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(secondContext, "context.applicationContext");
        BatteryStorageTracker batteryNotLowTracker = new BatteryStorageTracker(
            secondContext, 
            executor, 
            1
        );
        
        Context thirdContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(thirdContext, "context.applicationContext");
        NetworkStateTracker networkStateTracker = new NetworkStateTracker(
            thirdContext, 
            executor
        );
        
        Context fourthContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(fourthContext, "context.applicationContext");
        BatteryStorageTracker storageNotLowTracker = new BatteryStorageTracker(
            fourthContext, 
            executor, 
            2
        );
        
        // Field pairing: charging goes into context, not-low into installReceiver, network into
        // dataCleanReceiver and storage into logoutReceiver, and the getters read them back in
        // that same pairing.
        this.context = batteryChargingTracker;
        this.installReceiver = batteryNotLowTracker;
        this.dataCleanReceiver = networkStateTracker;
        this.logoutReceiver = storageNotLowTracker;
    }
    
    public void registerReceivers() {
        // Needs the singleton path: context must hold a Context and the other three fields must
        // hold BroadcastReceivers.
        Context appContext = (Context) context;
        
        // Register install receiver
        BroadcastReceiver installRcv = (BroadcastReceiver) installReceiver;
        // Android 14 requires apps targeting it to state RECEIVER_EXPORTED explicitly.
        appContext.registerReceiver(installRcv, AppUtils.getPackageChangeFilter(), Context.RECEIVER_EXPORTED);
        
        // Register data clean receiver
        BroadcastReceiver dataCleanRcv = (BroadcastReceiver) dataCleanReceiver;
        // One filter covers the standard package-data-cleared action and two other action names
        // carrying the same event.
        android.content.IntentFilter filter = new android.content.IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
        filter.addAction("oppo.intent.action.PACKAGE_DATA_CLEARED");
        filter.addAction("oplus.intent.action.PACKAGE_DATA_CLEARED");
        // Package broadcasts carry a package: data URI, and a filter that has actions but no
        // scheme would not match them.
        filter.addDataScheme("package");
        // Only senders holding the named permission can deliver to this receiver; the null handler
        // runs onReceive on the main thread.
        appContext.registerReceiver(dataCleanRcv, filter, 
            "com.oplus.permission.safe.SETTINGS", null, Context.RECEIVER_EXPORTED);
        
        // Register logout receiver
        BroadcastReceiver logoutRcv = (BroadcastReceiver) logoutReceiver;
        android.content.IntentFilter logoutFilter = new android.content.IntentFilter();
        // Every action in LogoutReceiver's list goes into one filter, guarded by a different
        // permission than the data-clear receiver.
        for (String action : LogoutReceiver.LogoutActions.getActionsWithDefaults()) {
            logoutFilter.addAction(action);
        }
        appContext.registerReceiver(logoutRcv, logoutFilter, 
            "oppo.permission.OPPO_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);
    }
    
    /**
     * Leaves every field null; getInstance fills them directly after calling this.
     */
    public ReceiverRegistry() {}
}
