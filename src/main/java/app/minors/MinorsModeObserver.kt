/*
 * Listens for changes to the minors mode secure setting and starts or stops media monitoring to
 * match its new value.
 */
package app.minors

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import app.apkinfo.Logger
import app.limit.MediaWatcher
import app.opener.EventRangeQuery

private const val TAG = "MinorsModeUtils"

/**
 * Reacts to changes of the minors mode secure setting.
 */
class MinorsModeObserver internal constructor(handler: Handler, val uri: Uri, val context: Context, val callback: EventRangeQuery)
    : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        uri?.let {
            // Notifications for any other URI are ignored.
            if (this.uri == it) {
                // Only a stored value of exactly 1 counts as on; a missing setting reads as 0 and
                // so stops monitoring.
                val enabled =
                    Settings.Secure.getInt(context.contentResolver, "minors_mode_enabled", 0) == 1
                Logger.debug(TAG, "getMinorsModeState: $enabled")
                if (enabled) {
                    MediaWatcher.startMonitoring()
                    MediaWatcher.requestAudioFocus()
                } else {
                    MediaWatcher.stopMonitoring()
                }
            }
        }
    }
}
