/*
 * Returns the version name of the app's own package, logging and returning an empty string when
 * the package manager cannot find that package.
 */
package app.apkinfo

import android.content.Context
import android.content.pm.PackageManager

object ApkInfoHelper {
    private val hexDigits = "0123456789ABCDEF".toCharArray()

    @JvmStatic
    fun getAppVersion(context: Context): String {
        val packageManager: PackageManager = context.getPackageManager()
        return try {
            val packageName: String = context.getPackageName()
            // A null versionName becomes the text "null" through toString().
            packageManager.getPackageInfo(packageName, 0).versionName.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error("ApkInfoHelper", "getAppVersion exception: $e")
            ""
        }
    }
}
