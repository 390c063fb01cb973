package constraints.tracker

import workrequest.WorkLogger

object BatteryChargingTracker {
    /**
     * Built once when the object loads, with the shared WorkLogger prefix.
     */
    private val TAG = WorkLogger.tagWithPrefix("BatteryChrgTracker")

    @JvmStatic
    fun getTAG(): String {
        return TAG
    }
}
