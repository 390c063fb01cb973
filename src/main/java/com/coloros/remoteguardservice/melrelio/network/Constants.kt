package com.coloros.remoteguardservice.melrelio.network

/**
 * Names the server requests use: the crypto scene that KeyManager looks up.
 */
object Constants {
    object DeviceInfo {
        const val BUSINESS_NAME_VENDER_STRING = "melrelio_common_scene"
    }
}
