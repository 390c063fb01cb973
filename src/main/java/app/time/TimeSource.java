/*
 * A process-wide clock to use in place of System.currentTimeMillis. start registers one receiver
 * on the application context. Date, time and zone broadcasts recompute today's yyyyMMdd and notify
 * listeners only when it differs from the cached date. Shutdown is forwarded to every listener
 * directly. Listeners live in a copy-on-write list, so a broadcast can iterate while others add.
 */
package app.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

import app.apkinfo.Logger;
import app.cache.TimeUtils;
import guard.prefs.PreferencesUtil;
import time.TimeListener;

/**
 * The app's wall clock: the system clock, or the calibrated time PreferencesUtil.TimeCalibratePref
 * holds (moved on by the elapsed time since it was saved). Once started, it tells its listeners of
 * date changes and of the system's shutdown.
 */
public final class TimeSource {
    public static final TimeSource instance = new TimeSource();

    private final CopyOnWriteArrayList<TimeListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private String date;

    private TimeSource() {
    }

    /** Follows the system's date, time and time-zone changes and its shutdown, once per app context. */
    public synchronized void start(Context ctx) {
        // Comparing application contexts by identity makes a repeat call from any component of the
        // same app a no-op, so only one receiver is registered.
        if (this.context == ctx.getApplicationContext()) {
            return;
        }
        this.context = ctx.getApplicationContext();
        // Seeding the cached date means the first broadcast notifies only if the day really
        // changed.
        this.date = TimeUtils.formatTimestamp("yyyyMMdd", currentTimeMillis());
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    for (TimeListener listener : listeners) {
                        listener.onSystemShutDown();
                    }
                } else {
                    checkDate();
                }
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    private void checkDate() {
        long now = currentTimeMillis();
        String today = TimeUtils.formatTimestamp("yyyyMMdd", now);
        // The compare-and-set is locked so two broadcasts cannot both see a new date and notify
        // twice; listeners are called outside the lock.
        synchronized (this) {
            if (today.equals(this.date)) {
                return;
            }
            this.date = today;
        }
        boolean calibrated = isCalibrated();
        Logger.info("TimeSource", "date change " + today + ", calibrated=" + calibrated);
        for (TimeListener listener : listeners) {
            listener.onDateChange(now, calibrated);
        }
    }

    public void addListener(TimeListener listener) {
        if (listener != null) {
            // addIfAbsent keeps a listener from being told twice, and null is ignored.
            listeners.addIfAbsent(listener);
        }
    }

    public boolean isCalibrated() {
        return PreferencesUtil.TimeCalibratePref.isCalibrated(context);
    }

    public long currentTimeMillis() {
        if (!isCalibrated()) {
            return System.currentTimeMillis();
        }
        // The saved time is advanced by elapsed realtime, which ignores wall-clock changes and
        // counts through sleep. For example, with 1,000,000 saved at elapsed 500, an elapsed
        // reading of 2,500 gives 1,002,000.
        return PreferencesUtil.TimeCalibratePref.getCalibratedTime(context)
                + (elapsedRealtime() - PreferencesUtil.TimeCalibratePref.getCalibratedElapsedTime(context));
    }

    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
