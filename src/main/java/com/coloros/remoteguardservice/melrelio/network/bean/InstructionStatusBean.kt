package com.coloros.remoteguardservice.melrelio.network.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * @Description 指令管理接口status参数bean
 */
@Keep
data class InstructionStatusBean(
    @SerializedName("instructionId")
    val instructionId: String,
    @SerializedName("status")
    val status: Int
)
