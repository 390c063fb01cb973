/*
 * Checks that a HandlerScheduler timer can add itself again under the same name from inside its
 * own run. The lambda schedules again on runs one and two but not on run three, so five seconds of
 * main-looper time give exactly three runs, and a timer that has fired without being added again
 * is no longer listed.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HandlerSchedulerTest {
    @Test
    public void aTimerThatAddsItselfAgainKeepsFiringUntilItStops() {
        HandlerScheduler scheduler = new HandlerScheduler();
        // Single-element arrays let the lambda change the count and refer to itself.
        int[] runs = {0};
        Runnable[] tick = new Runnable[1];
        tick[0] = () -> {
            if (++runs[0] < 3) {
                scheduler.addTimer("tick", tick[0], 1000L);
            }
        };
        scheduler.addTimer("tick", tick[0], 1000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, runs[0]);
        assertFalse(scheduler.hasTimer("tick"));
    }
}
