/*
 * Keeps a guard per watched package and starts or stops it as the device's bind state and
 * installed packages change. The constructor starts a dedicated handler thread, and the content
 * observer, the start and stop tasks, the init task and the release task all run on that thread.
 * The package broadcast receiver only filters intents and posts tasks onto it. The guard map is
 * keyed by package name and is filled by registerGuards and emptied by releaseAll, which are
 * called from the observer and the tasks through the static accessors. destroy reverses the
 * constructor's registrations.
 */
package family.guard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import packages.PackageUtil;
import guard.thread.GuardExecutor;
import provider.FamilyGuardContract;
import security.SecurityGuard;
import app.apkinfo.Logger;
import wellbeing.DigitalWellbeingGuard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GuardController {
    private static final String TAG = "GuardController";

    private Context context;
    private ContentObserver observer;
    private HandlerThread thread;
    private Handler handler;
    /**
     * Keys are package names, so the receiver can find a guard directly from the package in an
     * install or remove broadcast.
     */
    private ConcurrentHashMap<String, Guard> guards = new ConcurrentHashMap<>();

    /**
     * Prevents a second registration of the content observer and tells stopGuardObserver whether
     * there is anything to unregister.
     */
    private boolean observing;
    /**
     * Remember the last broadcast handled so that a repeat of the same action for the same package
     * is dropped. lastAction holds 8 for an add and 16 for anything else. The start values "" and
     * 0 match no real broadcast.
     */
    private String lastPackage = "";
    private int lastAction = 0;

    public GuardController(Context context) {
        Logger.debug(TAG, "GuardController");
        this.context = context;
        thread = new HandlerThread("family_guard_thread");
        thread.start();
        // The handler is bound to the new thread's looper, so every task posted here runs off the
        // main thread and in posting order.
        handler = new Handler(thread.getLooper());
        // The observer is registered before InitGuardTask is posted, and it is given the same
        // handler, so its onChange callbacks and the init task are queued on the one thread and
        // never overlap.
        startGuardObserver();
        handler.post(new InitGuardTask(this));
        context.registerReceiver(receiver, util.AppUtils.getPackageChangeFilter(), Context.RECEIVER_EXPORTED);
        GuardExecutor.post(new ClearGuardersTask(context));
    }

    /**
     * The calls must come in this order: stop taking new events, drop any queued start or stop
     * tasks, then queue a single release. quitSafely still delivers messages that are already due,
     * so the release runs before the thread ends.
     */
    public final void destroy() {
        this.context.unregisterReceiver(receiver);
        stopGuardObserver();
        handler.removeCallbacksAndMessages(null);
        handler.post(new ReleaseGuardsTask(this));
        thread.quitSafely();
    }

    private void startGuardObserver() {
        if (observing) {
            return;
        }
        observing = true;
        // Passing the handler makes onChange run on the guard thread rather than the main thread.
        observer = new GuardObserver(this, handler);
        try {
            this.context.getContentResolver().registerContentObserver(FamilyGuardContract.GUARDER_URI, true, observer);
        } catch (Exception e) {
            // A failed registration is only logged. observing is still true, so later calls do not
            // retry.
            util.StringHelper.logError(e, new StringBuilder("registerContentObserver  "), TAG);
        }
    }

    private void stopGuardObserver() {
        if (observing) {
            observing = false;
            context.getContentResolver().unregisterContentObserver(observer);
            Logger.info(TAG, "stopGuardObserver mHasObserved=" + observing);
        }
    }

    /**
     * Turns package add and remove broadcasts into start or stop tasks for the guard keyed by that
     * package. The data is the scheme-specific part of the intent's URI, which is the package
     * name.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Logger.debug(TAG, "onReceive " + action);
            String data = null;
            Uri uri = intent.getData();
            if (uri != null) {
                data = uri.getSchemeSpecificPart();
            }

            // 16 is the code for any action that is not an add. This includes removes and any
            // other action the filter lets through.
            int curAction = 16;
            if (TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED") || TextUtils.equals(action,
                    "oplus.intent.action.PACKAGE_ADDED")) {
                curAction = 8;
            }

            // Only the platform's own add and remove actions are trusted as they are. For any
            // other action with a package, the installed state must match the action. For example,
            // a vendor PACKAGE_ADDED for a package that is not installed gives false != true, so
            // the broadcast is dropped.
            boolean systemAction = TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)
                    || TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED);
            if (!systemAction && !TextUtils.isEmpty(data)
                    && PackageUtil.isInstalled(context, data) != (curAction == 8)) {
                Logger.debug(TAG, "package state does not match " + action);
                return;
            }

            // Drops a duplicate. For example, a vendor add and a platform add for the same package
            // both give 8 with the same name, so only the first one posts a start.
            if (curAction == lastAction && TextUtils.equals(data, lastPackage)) {
                Logger.debug(TAG, "action and package is same!");
                return;
            }

            lastAction = curAction;
            lastPackage = data;

            // Packages with no registered guard are ignored. Only an add starts the guard, and
            // every other action stops it. The actual start or stop is deferred to the guard
            // thread.
            if (intent.getData() != null && !TextUtils.isEmpty(data)) {
                Guard guard = guards.get(data);

                if (guard != null) {
                    if (TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED") || TextUtils.equals(action,
                            "oplus.intent.action.PACKAGE_ADDED")) {
                        postStart(guard);
                        Logger.debug(TAG, "startClient ");
                    } else {
                        postStop(guard);
                        Logger.debug(TAG, "stopClient ");
                    }
                }
            }
            Logger.debug(TAG, "install remove end ");
        }
    };

    /**
     * The task checks the bind state again when it runs, not when it is posted.
     */
    void postStart(Guard guard) {
        handler.post(new StartClientTask(this, guard));
    }

    void postStop(Guard guard) {
        handler.post(new StopClientTask(this, guard));
    }

    /**
     * Package-level accessors that let the observer and the task classes reach the controller's
     * private state.
     */
    static Context getContext(GuardController controller) {
        return controller.context;
    }

    static ConcurrentHashMap getGuards(GuardController controller) {
        return controller.guards;
    }

    static String getLastPackage(GuardController controller) {
        return controller.lastPackage;
    }

    static int getLastAction(GuardController controller) {
        return controller.lastAction;
    }

    static void setLastPackage(GuardController controller, String lastPackage) {
        controller.lastPackage = lastPackage;
    }

    static void setLastAction(GuardController controller, int lastAction) {
        controller.lastAction = lastAction;
    }

    /**
     * Every guard is released before the map is cleared, so a guard that is dropped from the map
     * has always had release called on it.
     */
    static void releaseAll(GuardController controller) {
        ConcurrentHashMap<String, Guard> guards = controller.guards;
        for (Map.Entry<String, Guard> entry : guards.entrySet()) {
            entry.getValue().release();
        }
        guards.clear();
    }

    /**
     * Registration happens only while the digital wellbeing key is absent. Repeated bind
     * notifications are then no-ops, and after releaseAll has cleared the map, both guards are
     * built again from scratch.
     */
    static void registerGuards(GuardController controller) {
        if (!controller.guards.containsKey("com.coloros.digitalwellbeing")) {
            DigitalWellbeingGuard digitalWellbeingGuard = new DigitalWellbeingGuard(controller.context);
            controller.guards.put("com.coloros.digitalwellbeing", digitalWellbeingGuard);
            // A guard is put in the map even when it is disabled, so a later package broadcast can
            // still find it and post a start.
            if (digitalWellbeingGuard.isEnabled()) {
                digitalWellbeingGuard.start();
            }

            SecurityGuard securityGuard = new SecurityGuard(controller.context);
            controller.guards.put("com.coloros.securityguard", securityGuard);
            if (securityGuard.isEnabled()) {
                securityGuard.start();
            }
        }
    }
}
