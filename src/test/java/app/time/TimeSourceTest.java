/*
 * Checks that TimeSource turns system time broadcasts into listener calls, going by its calibrated
 * clock. A plain time change on the same day reaches no listener. Once a calibration saying
 * tomorrow is stored, a date change reports that calibrated time, and a shutdown broadcast then
 * reaches the listener as well, in that order.
 */
package app.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import guard.prefs.PreferencesUtil;
import time.DataEvent;
import time.TimeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeSourceTest {
    @Test
    public void tellsListenersOfANewDateOnTheCalibratedClockAndOfShutdown() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // The source is started first, so its broadcast receivers are in place before anything is
        // sent.
        TimeSource.instance.start(context);
        TimeSource.instance.addListener(new TimeListener() {
            @Override
            public void onDateChange(long time, boolean calibrated) {
                heard.add("date " + time + " " + calibrated);
            }

            @Override
            public void onSystemShutDown() {
                heard.add("shutdown");
            }

            @Override
            public void onDataEvent(DataEvent dataEvent) {
            }
        });
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        ShadowLooper.idleMainLooper();
        // A time change that stays on the same date calls no listener.
        assertTrue(heard.isEmpty());

        long tomorrow = System.currentTimeMillis() + 86_400_000L;
        // The calibration pairs the current elapsed time with a wall time one day ahead, so the
        // calibrated clock reads tomorrow.
        PreferencesUtil.TimeCalibratePref.saveCalibration(context, SystemClock.elapsedRealtime(), tomorrow, true);
        context.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("date " + tomorrow + " true", "shutdown"), heard);
    }
}
