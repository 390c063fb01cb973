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
     * Fields are untyped because their content depends on the constructor used; the getters and
     * registerReceivers cast to the type they expect.
     */
    private Object context;
    private Object installReceiver;
    private Object dataCleanReceiver;
    private Object logoutReceiver;
    
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile ReceiverRegistry instance;
    
    /**
     * The app argument matters only on the first call; later calls return the existing instance
     * whatever is passed.
     */
    public static ReceiverRegistry getInstance(GuardServiceApp app) {
        if (instance == null) {
            synchronized (ReceiverRegistry.class) {
                if (instance == null) {
                    ReceiverRegistry registry = new ReceiverRegistry();
                    registry.installReceiver = new AppInstallReceiver();
                    registry.dataCleanReceiver = new AppDataCleanReceiver();
                    registry.logoutReceiver = new LogoutReceiver();
                    registry.context = app;
                    // All fields are set before publishing, so readers outside the lock see a
                    // fully populated registry.
                    instance = registry;
                }
            }
        }
        return instance;
    }
    
    /**
     * Each cast succeeds only if the stored object implements the returned type; otherwise it
     * throws ClassCastException.
     */
    public ConstraintTracker getFirstHelper() {
        return (ConstraintTracker) context;
    }
    
    public BatteryStorageTracker getSecondHelper() {
        return (BatteryStorageTracker) installReceiver;
    }
    
    public ConstraintTracker getThirdHelper() {
        return (ConstraintTracker) dataCleanReceiver;
    }
    
    public ConstraintTracker getFourthHelper() {
        return (ConstraintTracker) logoutReceiver;
    }
    
    /**
     * Fills the fields with tracker helpers instead of receivers. Each helper gets the application
     * context, and the three workers differ only by their last argument: 0, 1 or 2.
     */
    public ReceiverRegistry(Context context, TaskExecutor executor) {
        Intrinsics.checkNotNullParameter(context, "context");
        
        Context firstContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(firstContext, "context.applicationContext");
        BatteryStorageTracker firstHelper = new BatteryStorageTracker(
            firstContext, 
            executor, 
            0
        );
        
        Context secondContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(secondContext, "context.applicationContext");
        BatteryStorageTracker secondHelper = new BatteryStorageTracker(
            secondContext, 
            executor, 
            1
        );
        
        Context thirdContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(thirdContext, "context.applicationContext");
        NetworkStateTracker helper3 = new NetworkStateTracker(
            thirdContext, 
            executor
        );
        
        Context fourthContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(fourthContext, "context.applicationContext");
        BatteryStorageTracker helper4 = new BatteryStorageTracker(
            fourthContext, 
            executor, 
            2
        );
        
        this.context = firstHelper;
        this.installReceiver = secondHelper;
        this.dataCleanReceiver = helper3;
        this.logoutReceiver = helper4;
    }
    
    /**
     * Expects the getInstance layout: context a Context and the receiver fields
     * BroadcastReceivers; any other content makes these casts throw ClassCastException.
     */
    public void registerReceivers() {
        Context appContext = (Context) context;
        
        // Register install receiver
        BroadcastReceiver installRcv = (BroadcastReceiver) installReceiver;
        // Flag 2 is Context.RECEIVER_EXPORTED, which Android 14 requires apps targeting it to
        // state explicitly.
        appContext.registerReceiver(installRcv, AppUtils.getPackageChangeFilter(), 2);
        
        // Register data clean receiver
        BroadcastReceiver dataCleanRcv = (BroadcastReceiver) dataCleanReceiver;
        android.content.IntentFilter filter = new android.content.IntentFilter();
        // Any of these three action names is accepted. The package scheme is needed because these
        // intents carry a package: URI, and a filter without a scheme would not match them.
        filter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
        filter.addAction("oppo.intent.action.PACKAGE_DATA_CLEARED");
        filter.addAction("oplus.intent.action.PACKAGE_DATA_CLEARED");
        filter.addDataScheme("package");
        // Only senders holding this permission can deliver here; a null handler runs onReceive on
        // the main thread.
        appContext.registerReceiver(dataCleanRcv, filter, 
            "com.oplus.permission.safe.SETTINGS", null, Context.RECEIVER_EXPORTED);
        
        // Register logout receiver
        BroadcastReceiver logoutRcv = (BroadcastReceiver) logoutReceiver;
        android.content.IntentFilter logoutFilter = new android.content.IntentFilter();
        // Every action in the returned list is added to the logout filter.
        for (String action : LogoutReceiver.LogoutActions.getActionsWithDefaults()) {
            logoutFilter.addAction(action);
        }
        appContext.registerReceiver(logoutRcv, logoutFilter, 
            "oppo.permission.OPPO_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);
    }
    
    /**
     * Leaves all fields null; getInstance fills them before publishing.
     */
    public ReceiverRegistry() {}
}
