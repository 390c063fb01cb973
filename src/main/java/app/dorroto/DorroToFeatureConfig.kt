/*
 * Loads feature settings once per process, choosing between a bundled asset and a remote list read
 * from a content provider, by version. initialize queries the provider for a version and XML text,
 * then parses the asset; parseXml ends that pass early when the remote version beats the asset's
 * version tag, and initialize then parses the remote text instead. Parsed values land in shared
 * fields that getShakeInterval reads after triggering initialization.
 */
package app.dorroto

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import app.apkinfo.Logger
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import util.FeatureFlags
import java.io.IOException
import java.io.InputStream
import java.io.StringReader

object DorroToFeatureConfig {
    private const val KEY_MEDIA_WATCHER_ENABLE = "MediaWatcherEnable"
    private const val KEY_SHAKE_INTERVAL = "ShakeInterval"
    private const val KEY_VERSION = "version"
    private const val TAG = "DorroToServiceFeatureConfig"
    /**
     * Set after the first initialize attempt whether or not any parse succeeded, so failures are
     * never retried.
     */
    private var initialized = false
    /**
     * Stays 0 unless a ShakeInterval tag with non-empty text is parsed.
     */
    private var shakeInterval = 0

    @JvmStatic
    fun getShakeInterval(context: Context): Int {
        initialize(context)
        Logger.info(TAG, "getShakeInterval =$shakeInterval")
        return shakeInterval
    }

    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        if (!initialized) {
            var localXmlRusVersion = -1
            var filterContent: String? = null
            var featureXml: InputStream? = null
            val am: AssetManager = context.getAssets()
            val cr: ContentResolver = context.getContentResolver()
            var rusVersion = -1
            var cursor: Cursor? = null
            try {
                // Only the first matching row is used; a null cursor, no row, or a query error
                // leaves the remote version at -1.
                cursor = cr.query(Uri.parse("content://com.oplus.romupdate.provider.db/update_list"), arrayOf<String>(KEY_VERSION, "xml"), "filtername=\"remote_guard_service_feature_config\"", null, null)
                if (cursor == null || !cursor.moveToFirst()) {
                    filterContent = null
                    rusVersion = -1
                } else {
                    filterContent = cursor.getString(1)
                    rusVersion = cursor.getInt(0)
                }
            } catch (e: Exception) {
                Logger.info(TAG, "Cursor err")
                rusVersion = -1
            } finally {
                cursor?.close()
            }
            Logger.info(TAG, "initialize xml !=null " + (filterContent != null) + ",rusVersion = " + rusVersion)
            // The remote version only counts when remote XML text exists; otherwise -1 is passed,
            // so the asset wins unless its version tag is -2 or lower.
            if (!TextUtils.isEmpty(filterContent)) {
                localXmlRusVersion = rusVersion
            }

            var parsedLocal = false
            try {
                featureXml = am.open("remote_guard_service_feature_config.xml")
                // With filterContent null, parseXml reads the asset stream and compares its
                // version tag against localXmlRusVersion; a non-numeric version or setting throws
                // and is caught below.
                parsedLocal = parseXml(context, null, featureXml, localXmlRusVersion)
            } catch (e: Exception) {
                Logger.warn(TAG, "initialize, parse local list error : " + e.message)
            } finally {
                try {
                    featureXml?.close()
                } catch (e: Exception) {
                    // a failure while closing the asset is ignored
                }
            }
            // A full pass over the asset means its version was at least the remote one, or no
            // remote text existed, so the remote text is skipped.
            if (parsedLocal) {
                initialized = true
                return
            }
            try {
                // Reached when the asset was older, missing or unparsable; values set by a partial
                // asset pass stay unless the remote XML overrides them, and empty remote text
                // returns false.
                parseXml(context, filterContent, null, localXmlRusVersion)
            } catch (e2: java.lang.Exception) {
                Logger.warn(TAG, "initialize, parse rus list error : " + e2.message)
            }
            initialized = true
        }
    }

    @JvmStatic
    @Throws(XmlPullParserException::class, IOException::class)
    fun parseXml(context: Context, filterContent: String?, localXml: InputStream?, rusVersion: Int): Boolean {
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        // Non-empty remote text wins over the stream; with both absent there is nothing to parse.
        if (!TextUtils.isEmpty(filterContent)) {
            parser.setInput(StringReader(filterContent))
        } else {
            if (localXml == null) {
                return false
            }
            parser.setInput(localXml, "UTF-8")
        }
        // Moves to the root start tag, so the loop begins on a START_TAG event.
        parser.nextTag()
        var success = false
        var eventType = parser.eventType
        while (true) {
            // Only reaching the end of the document counts as success.
            if (eventType == XmlPullParser.END_DOCUMENT) {
                Logger.info(TAG, "parserXml end")
                success = true
                break
            }
            if (XmlPullParser.START_TAG == eventType) {
                val name = parser.name
                // The version check runs only in the asset pass. Example: remote version 5 and
                // asset version 3 end the asset pass here, returning false.
                if (KEY_VERSION == name && TextUtils.isEmpty(filterContent)) {
                    val localVersion = parser.nextText().toInt()
                    Logger.info(TAG, "parserXml, localVersion = $localVersion")
                    // a newer remote list takes precedence over the bundled one
                    if (rusVersion > localVersion) {
                        break
                    }
                } else if (KEY_MEDIA_WATCHER_ENABLE == name) {
                    val sMediaWatcherEnable = parser.nextText()
                    if (!TextUtils.isEmpty(sMediaWatcherEnable)) {
                        FeatureFlags.matches(sMediaWatcherEnable, "true")
                    }
                    Logger.info(TAG, "sMediaWatcherEnable=$sMediaWatcherEnable")
                } else if (KEY_SHAKE_INTERVAL == name) {
                    val sShakeInterval = parser.nextText()
                    if (!TextUtils.isEmpty(sShakeInterval)) {
                        // A non-numeric value throws NumberFormatException out of parseXml to
                        // initialize's catch.
                        shakeInterval = sShakeInterval.toInt()
                    }
                    Logger.info(TAG, "sShakeInterval=$sShakeInterval")
                }
            }
            eventType = parser.next()
        }
        return success
    }
}
