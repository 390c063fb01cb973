package constraints.tracker

import android.content.Context
import android.content.IntentFilter
import constraints.tracker.ReceiverState
import executor.TaskExecutor
import androidx.work.Logger as WorkLogger

abstract class BroadcastReceiverConstraintTracker<T>(
    context: Context,
    taskExecutor: TaskExecutor,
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
        WorkLogger.get().debug(
            TAG, javaClass.simpleName + ": registering receiver"
        )
        context.registerReceiver(broadcastReceiver, i())
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if this receiver is not registered, so
     * this must only follow startTracking.
     */
    final override fun stopTracking() {
        WorkLogger.get().debug(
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
