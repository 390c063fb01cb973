package constraints.tracker

import workrequest.WorkLogger

object BatteryNotLowTracker {
    /**
     * Computed once on first access, using the common WorkLogger tag prefix.
     */
    private val TAG = WorkLogger.tagWithPrefix("BatteryNotLowTracker")

    @JvmStatic
    fun getTAG(): String {
        return TAG
    }
}
