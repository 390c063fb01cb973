package com.coloros.remoteguardservice.melrelio.network.bean

import androidx.annotation.Keep

/**
 * app相关密钥信息
 */
@Keep
data class AppSecretInfo(var appKey: String?,
                         var appSecret: String?,
                         var businessId: String?,
                         var appId: String?)
