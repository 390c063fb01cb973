/*
 * Handles package-data-cleared broadcasts off the receiver thread through AsyncUtil. When one of
 * three accepted actions names the watched package, it reports abnormal status 1001 through the
 * shared repository and then calls clearQuabeRia with the context.
 */
package com.coloros.remoteguardservice.melrelio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import quaberia.QuabeRia.clearQuabeRia
import app.cache.AsyncUtil
import app.apkinfo.Logger
import melrelio.report.MelreLioAbnormalReportRepo

/**
* 感知应用清除事件
*
*/
class AppDataCleanReceiver : BroadcastReceiver() {

    /**
     * Taken from repoLazy, the same repository instance that BindService uses.
     */
    private var statusViewModel = MelreLioAbnormalReportRepo.repoLazy.value

    companion object {
        private const val TAG = "AppDataCleanReceiver"

        private fun handleCleanBroadcast(intent: Intent, self: AppDataCleanReceiver, ctx: Context?) {
            val action = intent.action
            Logger.d(TAG, "onReceive $action")
            val data = intent.data
            // For a data URI such as "package:x" this gives "x". With no data it is empty, which
            // never matches the package check.
            val pkgName = data?.schemeSpecificPart ?: ""
            //家人守护包名
            if ((TextUtils.equals("android.intent.action.PACKAGE_DATA_CLEARED", action) || TextUtils.equals("oplus.intent.action.PACKAGE_DATA_CLEARED", action)
                        || TextUtils.equals("oppo.intent.action.PACKAGE_DATA_CLEARED", action))
                && "com.coloros.melrelio" == pkgName
            ) {
                Logger.d(TAG, "melrelio is cleaned data")
                //发送应用清除数据异常
                self.statusViewModel.singleUpLoadMelreLioAbnormalStatus(1001)
                clearQuabeRia(ctx)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null)
            return
        // The intent and context are captured and handled later on AsyncUtil's thread, so
        // onReceive returns at once.
        AsyncUtil.post { handleCleanBroadcast(intent, this, context) }
    }
}
