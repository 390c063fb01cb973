/*
 * Builds a WorkManager-prefixed log tag from "StorageNotLowTracker" and exposes it statically.
 */
package constraints.tracker

import androidx.work.Logger as WorkLogger

object StorageNotLowTracker {
    private val TAG = WorkLogger.tagWithPrefix("StorageNotLowTracker")

    @JvmStatic
    fun getTAG(): String {
        return TAG
    }
}
