/*
 * Runs tagged delayed tasks on the main thread by sending Handler messages whose what is derived
 * from the tag and whose obj carries the tag and runnable. pendingTags records tags with an
 * outstanding timer. addTimer adds to it; removeTimer, clearTimers and a firing timer take a tag
 * out and drop the queued messages for its what.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArraySet;

import app.apkinfo.Logger;

public final class HandlerScheduler implements Scheduler {
    private Handler handler = new TimerHandler(Looper.getMainLooper());
    private ArraySet<String> pendingTags = new ArraySet<>();

    private final class TimerHandler extends Handler {
        public TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            Object obj = message.obj;
            if (obj != null && (obj instanceof TimerTask)) {
                TimerTask timerTask = (TimerTask) obj;
                Runnable runnable = timerTask.task;
                // This drops the tag before the task runs, with any other queued message of the
                // same what, so a timer re-added under this tag from inside the task stays.
                HandlerScheduler.this.removeTimer(timerTask.tag);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    /**
     * Copies the tags to an array first, because removeTimer removes each tag from pendingTags and
     * would disturb iteration over the live set.
     */
    public final void clearTimers() {
        Logger.debug("HandlerScheduler", "clear");
        ArraySet<String> arraySet = this.pendingTags;
        if (arraySet != null) {
            int size = arraySet.size();
            String[] tags = new String[size];
            arraySet.toArray(tags);
            for (int i = 0; i < size; i++) {
                removeTimer(tags[i]);
            }
            arraySet.clear();
        }
    }

    @Override // app.scheduler.Scheduler
    public boolean hasTimer(String tag) {
        return this.pendingTags.contains(tag);
    }

    @Override // app.obdeno.Clearable
    public void clear() {
        clearTimers();
    }

    @Override // app.scheduler.Scheduler
    public void removeTimer(String tag) {
        int what;
        Logger.debug("HandlerScheduler", "removeTimers " + tag);
        this.pendingTags.remove(tag);
        // Null and empty tags both map to what 0, and other tags use their hashCode. Tags with
        // equal hash codes therefore share a what, and removing either drops both queued messages.
        if (TextUtils.isEmpty(tag)) {
            what = 0;
        } else {
            what = tag.hashCode();
        }
        this.handler.removeMessages(what);
    }

    @Override // app.scheduler.Scheduler
    public void addTimer(String tag, Runnable runnable, long delayMillis) {
        int what;
        Message message = this.handler.obtainMessage();
        if (TextUtils.isEmpty(tag)) {
            what = 0;
        } else {
            what = tag.hashCode();
        }
        message.what = what;
        // Adding a tag twice keeps one set entry but queues two messages. For example,
        // addTimer("a", r1, 100) then addTimer("a", r2, 200) runs only r1, since the firing at 100
        // ms removes every message for that what.
        this.pendingTags.add(tag);
        TimerTask timerTask = new TimerTask();
        timerTask.tag = tag;
        timerTask.task = runnable;
        message.obj = timerTask;
        // The delay is in milliseconds, counted on the main looper's uptime clock.
        this.handler.sendMessageDelayed(message, delayMillis);
        Logger.debug("HandlerScheduler", "addTimer " + tag + "," + delayMillis);
    }

    private static final class TimerTask {
        String tag;
        Runnable task;
    }
}
