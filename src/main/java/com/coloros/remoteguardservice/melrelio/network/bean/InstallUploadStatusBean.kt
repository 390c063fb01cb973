package com.coloros.remoteguardservice.melrelio.network.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * @Description 安装上报vaId
 */
@Keep
data class InstallUploadStatusBean(
        @SerializedName("vaId")
        var vaId: String? = "",
        @SerializedName("uninstallApp")
        var uninstallApp: Boolean = false
)
