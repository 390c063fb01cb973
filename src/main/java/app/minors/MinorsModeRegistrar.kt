/*
 * Registers a MinorsModeObserver for the minors mode secure setting so that its changes reach the
 * observer on the given handler.
 */
package app.minors

import android.content.Context
import android.os.Handler
import android.provider.Settings
import app.opener.EventRangeQuery

object MinorsModeRegistrar {
    @JvmStatic
    fun registerObserver(context: Context, handler: Handler, callback: EventRangeQuery) {
        val uri = Settings.Secure.getUriFor("minors_mode_enabled")
        val contentObserver = MinorsModeObserver(handler, uri, context, callback)
        // Passing false means changes under descendant URIs are not reported.
        context.contentResolver.registerContentObserver(uri, false, contentObserver)
    }
}
