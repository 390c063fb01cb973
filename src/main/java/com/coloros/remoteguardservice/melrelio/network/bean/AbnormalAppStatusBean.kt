package com.coloros.remoteguardservice.melrelio.network.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * @description 远程守护检测APP异常后续状态
 */
@Keep
data class AbnormalAppStatusBean(
    @SerializedName("vaId")
    var vaId: String? = "",
    @SerializedName("uninstallApp")
    var uninstallApp: Boolean = false,
    @SerializedName("tokenExpired")
    var tokenExpired: Boolean = false,
    @SerializedName("logOutSystemAccount")
    var logOutSystemAccount: Boolean = false,
    @SerializedName("logOutFamilySpace")
    var logOutFamilySpace: Boolean = false,
    @SerializedName("clearFamilySpaceData")
    var clearFamilySpaceData: Boolean = false
)
