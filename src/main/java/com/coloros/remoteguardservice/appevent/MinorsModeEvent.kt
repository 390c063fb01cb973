/*
 * Converts between stored MinorsModeEventDto rows and the typed MinorsModeEvent model. Type
 * carries the start (101) and end (102) codes, and unmatched codes are read as UNKNOWN. toJson
 * serializes an event through a Gson instance shared by the class.
 */
package com.coloros.remoteguardservice.appevent

import androidx.annotation.Keep
import app.dto.MinorsModeEventDto
import com.google.gson.Gson

@Keep
/**
 * 未成年模式事件模型。
 *
 * @param uid 用户ID。
 * @param type 事件类型，详见[Type]。
 * @param minorsUserName 未成年用户名称。
 * @param timestamp 事件时间戳。
 */
class MinorsModeEvent(val uid: Int, val type: Type, val minorsUserName: String?, val timestamp: Long) {

    @Keep
    enum class Type(val code: Int) {
        UNKNOWN(-1), START(101), END(102);

        /**
         * 获取未成年事件类型码。
         *
         * @return 事件类型码。
         */
        fun toCode(): Int = code

        companion object
    }

    companion object {
        private val gson = Gson()
        const val TYPE_MINORS_MODE_START = 101
        const val TYPE_MINORS_MODE_END = 102

        /**
         * 通过[MinorsModeEventDto]转换为自定义对象
         * @param dto 数据库实体。
         * @return <MinorsModeEvent> 未成年模式事件。
         */
        fun fromDto(dto: MinorsModeEventDto): MinorsModeEvent {
            val uid = dto.uid
            // An unlisted stored code, such as 103, becomes UNKNOWN, which is written back as -1
            // by toDto.
            val type = Type.entries.firstOrNull { it.toCode() == dto.type } ?: Type.UNKNOWN
            val minorsUserName = dto.minorsUserName
            val timestamp = dto.timestamp
            return MinorsModeEvent(uid, type, minorsUserName, timestamp)
        }
    }


    /**
     * 转为数据库实体对象。
     *
     * @return <MinorsModeEventDto>数据库实体。
     */
    fun toDto(): MinorsModeEventDto {
        // The DTO argument order is uid, type code, timestamp, user name; the name may be null.
        return MinorsModeEventDto(uid, type.toCode(), timestamp, minorsUserName)
    }

    /**
     * With Gson's default handling the enum field is written by its constant name, not by its
     * numeric code.
     */
    fun toJson(): String = gson.toJson(this)

}
