package constraints.tracker

import workrequest.WorkLogger

object BroadcastReceiverConstraintTracker {
    /**
     * The prefixed tag is created once and reused for every log.
     */
    private val TAG = WorkLogger.tagWithPrefix("BrdcstRcvrCnstrntTrckr")

    @JvmStatic
    fun getTAG(): String {
        return TAG
    }
}
