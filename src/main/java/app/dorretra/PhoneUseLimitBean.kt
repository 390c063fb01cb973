package app.dorretra

/**
 * 每日使用手机时长上限的bean对象
 */
data class PhoneUseLimitBean(
    val hours: Int,
    val minutes: Int,
    val dayInWeek: Int,
    val state: Int,
)
