/*
 * Keeps a constraint's state current by listening for broadcasts only while tracking is on:
 * startTracking registers one receiver with the subclass's filter, and stopTracking unregisters
 * it. Subclasses supply only the filter, and the receiver is built with a reference to this
 * tracker.
 */
package constraints.tracker

import android.content.Context
import android.content.IntentFilter
import executor.TaskExecutor
import androidx.work.Logger as WorkLogger

abstract class BroadcastReceiverConstraintTracker<T>(
    context: Context,
    taskExecutor: TaskExecutor,
) : ConstraintTracker<T>(context, taskExecutor) {

    /**
     * Created once and reused, so unregisterReceiver removes the exact instance that startTracking
     * registered.
     */
    private val broadcastReceiver = BroadcastReceiverConstraintTrackerReceiver(this)

    /**
     * @return [IntentFilter] to register for changes.
     */
    abstract fun getIntentFilter(): IntentFilter

    /**
     * getIntentFilter() is called on each start, so the filter may differ between registrations.
     */
    final override fun startTracking() {
        WorkLogger.get().debug(
            TAG, javaClass.simpleName + ": registering receiver"
        )
        context.registerReceiver(broadcastReceiver, getIntentFilter())
    }

    final override fun stopTracking() {
        WorkLogger.get().debug(
            TAG, javaClass.simpleName + ": unregistering receiver"
        )
        context.unregisterReceiver(broadcastReceiver)
    }

    companion object {
        private val TAG = WorkLogger.tagWithPrefix("BrdcstRcvrCnstrntTrckr")

        @JvmStatic
        fun getTAG(): String {
            return TAG
        }
    }
}
