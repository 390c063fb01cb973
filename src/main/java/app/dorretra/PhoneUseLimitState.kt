package app.dorretra

/** Today's phone use against the limit, in milliseconds; leftTime is negative once over. */
data class PhoneUseLimitState(
    val isOverLimit: Boolean,
    val limit: Long,
    val delay: Long,
    val used: Long,
    val leftTime: Long,
)
