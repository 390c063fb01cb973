/*
 * Builds a WorkManager-prefixed log tag from "BatteryNotLowTracker" and exposes it statically.
 */
package constraints.tracker

import androidx.work.Logger as WorkLogger

object BatteryNotLowTracker {
    private val TAG = WorkLogger.tagWithPrefix("BatteryNotLowTracker")

    @JvmStatic
    fun getTAG(): String {
        return TAG
    }
}
