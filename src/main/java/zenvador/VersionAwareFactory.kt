@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package zenvador

import kotlin.random.FallbackThreadLocalRandom
import kotlin.random.Random
import kotlin.random.jdk8.PlatformThreadLocalRandom
import app.suppression.ThrowableSuppressor

internal class VersionAwareFactory: ThrowableSuppressor() {
    fun sdkImpl(): Random? {
        // An unknown SDK level is treated as 34, so the platform thread-local random is used unless the platform
        // reports a level below 34.
        return if ((sdkInt()?: 34) < 34)FallbackThreadLocalRandom()
        else PlatformThreadLocalRandom()
    }

    private fun sdkInt() : Int? {
        return SdkIntHolder.sdkInt
    }

    private object SdkIntHolder {
        /**
         * This is read once by reflection and cached. A lookup failure or a non-positive value
         * yields null.
         */
        val sdkInt: Int? = kotlin.run {
            val value = try {
                Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
            } catch (e: Throwable) {
                null
            }
            value?.takeIf { it > 0 }
        }
    }
}
