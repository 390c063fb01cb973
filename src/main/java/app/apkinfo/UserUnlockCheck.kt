package app.apkinfo

import android.content.Context
import android.os.UserManager

/**
 * LogoutReceiver's gate: a context is there and its user is unlocked.
 */
object UserUnlockCheck {
    @JvmStatic
    fun isReady(context: Context?): Boolean {
        return context?.getSystemService(UserManager::class.java)?.isUserUnlocked == true
    }
}
