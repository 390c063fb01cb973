/*
 * Builds a WorkManager-prefixed log tag from "BatteryChrgTracker" and exposes it statically.
 */
package constraints.tracker

import androidx.work.Logger as WorkLogger

object BatteryChargingTracker {
    private val TAG = WorkLogger.tagWithPrefix("BatteryChrgTracker")

    @JvmStatic
    fun getTAG(): String {
        return TAG
    }
}
