/*
 * Sets up CryptoManager once with a single persistent SceneConfig whose ids depend on
 * AppUtils.isReleaseBuild(). init is synchronized, and mInit turns true only after
 * CryptoManager.init succeeds. A failed attempt is logged, and a later call tries again.
 */
package com.coloros.remoteguardservice.melrelio.network

import androidx.annotation.Keep
import android.content.Context
import util.AppUtils
import com.google.gson.Gson
import app.crypto.SceneConfig
import crypto.CryptoManager
import crypto.SceneCrypto
import app.apkinfo.Logger

object EncryptHelper {

    private const val TAG = "EncryptHelper"

    @Keep
    data class EncryptBean(
        var originData: String = "",
        var encryptedData: String = "",
        var encryptedDataHeader: String = "",
        var session: SceneCrypto? = null
    )

    private var gson = Gson()

    private var mInit = false

    @Synchronized
    fun init(context: Context) {
        if (mInit) {
            return
        }
        val defSession = SceneConfig().apply {
            sceneName = Constants.DeviceInfo.BUSINESS_NAME_VENDER_STRING
            // The nested apply runs on the same SceneConfig, so it only sets keyType.
            apply {
                keyType = SceneConfig.DEFAULT_EC_KEY_TYPE
            }
            cipherMode = SceneConfig.DEFAULT_AES_GCM_CIPHER
            // AppUtils.isReleaseBuild() picks both clientId and serverId, so each pair must be changed together.
            clientId = if (AppUtils.isReleaseBuild()) {
                "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEyyYOX1VoMZuGakYVs8lq5S5XM/1a3C5hSoKoHk0NwV588BN/lUHzKvpN7sYHbi1f47ZfftLpk2X7jtOXLl+fNg=="
            } else {
                "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEHHpasxUg3ofp+/+bIWUjvboXkYD9arwdJyS8xTvUteOfvcA8CZQ2eG/nTGiPwb146SD0opGY6QHrl0ZX7hfBSA=="
            }
            serverId = if (AppUtils.isReleaseBuild()) {
                "1627625614070"
            } else {
                "1627301400526"
            }
            encodeBase64 = SceneConfig.DEFAULT_ENCODE_BASE64
            timeoutMinutes = SceneConfig.DEFAULT_TIME_OUT
        }
        val persistentSessions = ArrayList<SceneConfig>().apply {
            add(defSession)
        }
        // An exception from CryptoManager.init is logged and not rethrown, so callers cannot tell
        // whether setup succeeded.
        try {
            CryptoManager.init(persistentSessions)
            mInit = true
        } catch (e: Exception) {
            Logger.w(TAG, "init exception : $e")
        }
    }
}
