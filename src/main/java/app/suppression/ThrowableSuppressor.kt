package app.suppression

import errors.SuppressedExceptions

/**
 * 异常抑制器。
 *
 * 功能：
 * - Android 19 以下回退到父类实现；其余情况直接使用系统 `addSuppressed`。
 *
 * 边界条件：
 * - SDK 版本反射失败时按高版本处理。
 *
 * 错误处理：
 * - 反射异常被捕获并忽略，按高版本处理。
 */
open class ThrowableSuppressor : SuppressedExceptions() {

    /**
     * 添加被抑制的异常。
     *
     * @param cause 主异常。
     * @param exception 被抑制的异常。
     *
     * 边界条件：
     * - Android 19 以下使用父类实现。
     *
     * 错误处理：
     * - 不主动捕获，反射读取在 [SdkIntHolder] 初始化时处理。
     */
    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val sdkInt = SdkIntHolder.sdkInt
        // Only a known version below 19 uses the parent. Null falls through to
        // cause.addSuppressed.
        if (sdkInt != null && sdkInt < 19) {
            super.addSuppressed(cause, exception)
            return
        }
        cause.addSuppressed(exception)
    }

    /**
     * Kotlin initializes this object on first access, so the reflective read runs once per process
     * and the result is reused.
     */
    private object SdkIntHolder {
        /**
         * 读取系统 SDK 版本。
         *
         * 功能：
         * - 通过反射读取 android.os.Build.VERSION.SDK_INT。
         * - 用于区分 Android 19 以下与 19+ 的实现。
         *
         * 边界条件：
         * - 反射失败返回 null，由调用方按高版本处理。
         *
         * 错误处理：
         * - 反射异常被捕获并返回 null。
         */
        private fun readSdkInt(): Int? {
            return try {
                val versionClass = Class.forName("android.os.Build\$VERSION")
                val field = versionClass.getField("SDK_INT")
                when (val value = field.get(null)) {
                    is Int -> value
                    else -> null
                }
            } catch (_: Throwable) {
                null
            }
        }

        /**
         * Zero or negative readings count as unreadable, and null then takes the
         * cause.addSuppressed path.
         */
        val sdkInt: Int? = readSdkInt()?.takeIf { it > 0 }
    }
}
