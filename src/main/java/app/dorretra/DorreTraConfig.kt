package app.dorretra

import applimit.AppLimitDelay

/**
 * Today's phone-use limit: the limit row that applies today, the phone-wide delay granted today,
 * whether a limit applies today, and whether any row up to today's is on.
 */
data class DorreTraConfig(
    val phoneUseLimitBean: PhoneUseLimitBean,
    val delayBean: AppLimitDelay?,
    val isLimit: Boolean,
    val anyLimitOn: Boolean,
)
