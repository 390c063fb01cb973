package com.coloros.remoteguardservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.cache.LockedValueCache;
import app.cache.WellbeingAppLists;
import app.dorretra.DorreTraController;
import app.limit.AppLimitCache;
import app.limit.AppLimitController;
import app.receiver.ReceiverRegistry;
import app.time.TimeSource;

import disabletime.DisabledTimeManager;

import foreground.LimitAppRepository;

import guard.thread.GuardExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * GuardServiceApp (the manifest's application) as a device runs it, for every test: the manifest's
 * normal permissions are granted at install (Robolectric grants none), and each test's app is a new
 * process, so the singletons that the previous test's app kept (receiver registry, foreground
 * tracker, limit cache and controller, phone-limit controller, disabled time, the app lists' caches, the clock's context and listeners) are
 * dropped before this one starts, and a test ends only once its app's start (initModules, on
 * the guard handler) and what its threads were handed are done, not while Robolectric tears the
 * test down under it.
 */
public class InstalledGuardServiceApp extends GuardServiceApp {
    public InstalledGuardServiceApp() {
        shadowOf(this).grantPermissions(Context.DEVICE_ID_DEFAULT, "android.permission.ACCESS_NETWORK_STATE");
        ReflectionHelpers.setStaticField(ReceiverRegistry.class, "instance", null);
        ReflectionHelpers.setStaticField(LimitAppRepository.Holder.class, "instance", null);
        ReflectionHelpers.setStaticField(AppLimitCache.class, "instance", null);
        ReflectionHelpers.setStaticField(DisabledTimeManager.class, "instance", null);
        AppLimitController.Companion.setInstance(null);
        ReflectionHelpers.setStaticField(DorreTraController.class, "currentInstance", null);
        ReflectionHelpers.<LockedValueCache<?>>getStaticField(WellbeingAppLists.class, "disabledAndLimitAppListCache").invalidate();
        WellbeingAppLists.minorsModeBlackListCache.invalidate();
        WellbeingAppLists.phoneUseLimitWhiteListCache.invalidate();
        ReflectionHelpers.setField(TimeSource.instance, "context", null);
        ReflectionHelpers.<List<?>>getField(TimeSource.instance, "listeners").clear();
    }

    /** Loopers whose thread an earlier test left waiting for a main looper that has been reset. */
    private static final Set<Looper> stuck = new HashSet<>();

    /**
     * Runs the main looper until each other looper has run what it was handed (at most 30 s). A
     * background looper is never idled from here: its thread may be waiting for the main one.
     */
    public static void settle() {
        try {
            for (int round = 0; round < 4; round++) {
                Map<Looper, CountDownLatch> marks = new HashMap<>();
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    CountDownLatch mark = new CountDownLatch(1);
                    if (looper != Looper.getMainLooper() && !stuck.contains(looper) && new Handler(looper).post(mark::countDown)) {
                        marks.put(looper, mark);
                    }
                }
                long end = System.currentTimeMillis() + 30_000;
                for (Map.Entry<Looper, CountDownLatch> mark : marks.entrySet()) {
                    while (mark.getValue().getCount() > 0 && System.currentTimeMillis() < end) {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(5);
                    }
                    if (mark.getValue().getCount() > 0) {
                        stuck.add(mark.getKey());
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20); // the app's executors are plain threads
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onTerminate() {
        CountDownLatch started = new CountDownLatch(1);
        GuardExecutor.post(started::countDown);
        try {
            started.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Work still waiting for this test's main looper gets it before the looper is reset.
        settle();
        super.onTerminate();
    }
}
