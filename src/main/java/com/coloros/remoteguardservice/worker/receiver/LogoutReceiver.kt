/*
 * Reacts to account-logout broadcasts. It acts only when the action is in the shared list, more
 * than 2000 ms have passed since the last handled broadcast, and UserUnlockCheck.isReady allows
 * it. It then records the time and, in a coroutine, uploads an abnormal status and clears the
 * QuabeRia flag. The action list is a companion-held list filled on first use.
 */
package com.coloros.remoteguardservice.worker.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.apkinfo.Logger
import app.apkinfo.UserUnlockCheck
import melrelio.report.MelreLioAbnormalReportRepo
import quaberia.QuabeRia
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LogoutReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
       val actions =  LogoutActions.getActionsWithDefaults()
        // A null intent gives a null action, which the list never contains. Example: handled at
        // 10000 ms, another at 11500 ms gives 1500, which is not over 2000, so it is ignored.
        if(actions.contains(intent?.action) && System.currentTimeMillis() - lastLogoutTime > 2000 && UserUnlockCheck.isReady(context)){
            // Set before the coroutine starts, so broadcasts arriving while it runs are dropped by
            // the time check.
            lastLogoutTime = System.currentTimeMillis()
            GlobalScope.launch {
                Logger.info("LogoutReceiver","logout system " + " upload status")
                MelreLioAbnormalReportRepo.repoLazy.value.singleUpLoadMelreLioAbnormalStatus(1004)
                QuabeRia.clearQuabeRia(context)
            }
        }
    }

    class LogoutActions {
        companion object{
            @JvmStatic
            fun getActionsWithDefaults(): ArrayList<String>{
                // Fills only an empty list, so repeated calls add no duplicates. The same mutable
                // list is also returned by getLogoutActions.
                if (logoutActions.isEmpty()) {
                    logoutActions.add("com.heytap.msp.usercenter.account_logout")
                    logoutActions.add("com.oppo.usercenter.account_logout")
                    logoutActions.add("com.heytap.usercenter.account_logout")
                    logoutActions.add("oppo.intent.action.usercenter.ACCOUNT_LOGOUT")
                }
                return logoutActions
            }

        }
    }

    companion object{
        const val defaultFlag = 0
        private val logoutActions: ArrayList<String> = ArrayList()
        /**
         * Starting at 0 lets the first broadcast pass the time check, since the current time in
         * milliseconds is far above 2000.
         */
        private var lastLogoutTime : Long = 0;

        fun getLogoutActions(): ArrayList<String> {
            return logoutActions
        }
    }



}
