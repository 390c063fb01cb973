/*
 * Builds a WorkManager-prefixed log tag from "ConstraintTracker" and exposes it statically.
 */
package constraints.tracker

import androidx.work.Logger as WorkLogger

object ConstraintTrackerTag {
    private val TAG = WorkLogger.tagWithPrefix("ConstraintTracker")

    @JvmStatic
    fun getTAG(): String {
        return TAG
    }
}
