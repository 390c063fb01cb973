package constraints.tracker

import android.content.Context
import android.content.IntentFilter
import constraints.tracker.ReceiverState
import workrequest.g_2
import executor.TaskExecutorImpl
import workrequest.WorkLogger

abstract class BroadcastReceiverConstraintTracker<T>(
    context: Context,
    taskExecutor: TaskExecutorImpl,
) : ReceiverState<T>(context, taskExecutor) {

    private val broadcastReceiver = `BroadcastReceiverConstraintTracker$broadcastReceiver$1`(this)

    /**
     * @return [IntentFilter] to register for changes.
     */
    abstract fun i(): IntentFilter

    /**
     * i() is called on each start, so the filter may differ between registrations.
     */
    final override fun startTracking() {
        g_2.e().a(
            TAG, javaClass.simpleName + ": registering receiver"
        )
        context.registerReceiver(broadcastReceiver, i())
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if this receiver is not registered, so
     * this must only follow startTracking.
     */
    final override fun stopTracking() {
        g_2.e().a(
            TAG, javaClass.simpleName + ": unregistering receiver"
        )
        context.unregisterReceiver(broadcastReceiver)
    }

    companion object {
        /**
         * The prefixed tag is created once and reused for every log.
         */
        private val TAG = WorkLogger.tagWithPrefix("BrdcstRcvrCnstrntTrckr")

        @JvmStatic
        fun getTAG(): String {
            return TAG
        }
    }
}
