package app.dorretra

/**
 * Called by DorreTraController. Exceptions a listener throws are logged and swallowed.
 */
interface DorreTraListener {
    fun onLimitCleared()

    fun onLimitChanged(
        time: Long,
        packageName: String,
        calibrated: Boolean,
        timerScheduleReached: Boolean
    )
}
