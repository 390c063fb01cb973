package app.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArraySet;

import app.apkinfo.Logger;

public final class HandlerScheduler implements Scheduler {
    /**
     * The handler uses the main looper, so every timer task runs on the main thread.
     */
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
            // Messages without a TimerTask are ignored here.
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

    public final void clearTimers() {
        Logger.debug("HandlerScheduler", "clear");
        ArraySet<String> arraySet = this.pendingTags;
        if (arraySet != null) {
            int size = arraySet.size();
            String[] strArr = new String[size];
            // The tags are copied first because removeTimer removes entries from the set during
            // the loop.
            arraySet.toArray(strArr);
            for (int i = 0; i < size; i++) {
                String str = strArr[i];
                removeTimer(str);
            }
            arraySet.clear();
        }
    }

    @Override // app.scheduler.Scheduler
    public boolean hasTimer(String str) {
        return this.pendingTags.contains(str);
    }

    @Override // app.obdeno.Clearable
    public void clear() {
        clearTimers();
    }

    @Override // app.scheduler.Scheduler
    public void removeTimer(String str) {
        int i;
        Logger.debug("HandlerScheduler", "removeTimers " + ((Object) str));
        this.pendingTags.remove(str);
        Handler handler2 = this.handler;
        // The tag's hashCode is used as the message what, and an empty or null tag maps to 0.
        // Distinct tags with equal hashes share a what, so removing one cancels both.
        if (TextUtils.isEmpty(str)) {
            i = 0;
        } else {
            i = str.hashCode();
        }
        handler2.removeMessages(i);
    }

    @Override // app.scheduler.Scheduler
    public void addTimer(String str, Runnable runnable, long j) {
        int i;
        Handler handler2 = this.handler;
        Message obtainMessage = handler2.obtainMessage();
        // This must match the what computed in removeTimer, or the timer could not be cancelled.
        if (TextUtils.isEmpty(str)) {
            i = 0;
        } else {
            i = str.hashCode();
        }
        obtainMessage.what = i;
        // Adding a tag twice queues two messages but keeps one tag; a single removeTimer cancels
        // both.
        this.pendingTags.add(str);
        TimerTask timerTask = new TimerTask();
        timerTask.tag = str;
        timerTask.task = runnable;
        obtainMessage.obj = timerTask;
        // The delay j is in milliseconds, counted on the main looper's uptime clock.
        handler2.sendMessageDelayed(obtainMessage, j);
        Logger.debug("HandlerScheduler", "addTimer " + str + "," + j);
    }

    private static final class TimerTask {
        String tag;
        Runnable task;
    }
}
