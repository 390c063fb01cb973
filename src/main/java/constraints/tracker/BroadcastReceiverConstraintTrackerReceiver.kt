package constraints.tracker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The receiver a broadcast tracker registers: each broadcast goes to the tracker.
 */
class BroadcastReceiverConstraintTrackerReceiver<T>(
    private val tracker: BroadcastReceiverConstraintTracker<T>
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        tracker.onBroadcastReceive(intent)
    }
}
