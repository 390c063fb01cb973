/*
 * Converts between stored AppEventDto rows, which carry the event type as a raw integer, and the
 * typed AppEvent model. Type holds the same codes as the TYPE_ constants, and the two code lists
 * group them into the installation and music filters that AppEventManager passes to its DAO
 * queries. Codes with no matching Type become UNKNOWN when a row is read.
 */
package com.coloros.remoteguardservice.appevent

import androidx.annotation.Keep
import app.dto.AppEventDto

@Keep
/**
 * 应用事件模型。
 *
 * @param uid 用户ID。
 * @param packageName 应用包名。
 * @param type 事件类型，详见[Type]。
 * @param timeStamp 事件发生时间戳。
 */
class AppEvent(val uid: Int, val packageName: String, val type: Type, val timeStamp: Long) {
    @Keep
    enum class Type(val code: Int) {
        UNKNOWN(-1), INSTALL(1), UNINSTALL(2), MUSIC_START(301), MUSIC_PAUSED(302);

        /**
         * 获取事件类型对应的整型码。
         *
         * @return 事件类型码。
         */
        fun toCode(): Int = code

        companion object
    }

    companion object {
        const val TYPE_INSTALL = 1
        const val TYPE_UNINSTALL = 2
        const val TYPE_MUSIC_START = 301
        const val TYPE_MUSIC_PAUSE = 302
        /**
         * Filter for DAO queries: codes 1 and 2, so install and uninstall rows are matched
         * together.
         */
        val INSTALLATION_EVENTS = listOf(TYPE_INSTALL, TYPE_UNINSTALL)
        /**
         * Filter for DAO queries: codes 301 and 302, the music start and pause rows.
         */
        val MUSIC_EVENTS = listOf(TYPE_MUSIC_START, TYPE_MUSIC_PAUSE)

        /**
         * 通过[AppEventDto]转换为自定义对象
         * @param dto 数据库实体。
         * @return <AppEvent> 应用事件。
         */
        fun fromDto(dto: AppEventDto): AppEvent {
            val uid = dto.uid
            val packageName = dto.packageName
            // Linear match on the stored code: 302 gives MUSIC_PAUSED, while an unlisted code such
            // as 5 falls back to UNKNOWN (-1).
            val type = Type.entries.firstOrNull { it.toCode() == dto.type } ?: Type.UNKNOWN
            val timestamp = dto.timestamp
            return AppEvent(uid, packageName, type, timestamp)
        }
    }


    /**
     * 转为数据库实体对象。
     *
     * @return <AppEventDto>数据库实体。
     */
    fun toDto(): AppEventDto {
        // AppEventDto takes its arguments as uid, type code, timestamp, package name, an order
        // that differs from AppEvent's own. An UNKNOWN event is written back with code -1.
        return AppEventDto(uid, type.toCode(), timeStamp, packageName)
    }
}
