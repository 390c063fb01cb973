/*
 * Re-sends the last stored abnormal status each time a network becomes available, reading it from
 * device-protected preferences and passing it to the shared report repository.
 */
package melrelio.network

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import melrelio.report.MelreLioAbnormalReportRepo
import guard.prefs.PreferencesUtil

class MelreLioNetworkCallback(
    private var context: Context
) : ConnectivityManager.NetworkCallback() {
    private val statusStore: MelreLioAbnormalReportRepo =
        MelreLioAbnormalReportRepo.repoLazy.value

    override fun onAvailable(network: Network) {
        val statusSp: SharedPreferences =
            PreferencesUtil.getDeviceProtectedPrefs(context, "sp_family_guard_status")
        val status: Int = statusSp.getInt("final_abnormal_status", -1)
        // -1 is the default when no status was saved, so nothing is uploaded until one exists.
        if (status != -1) {
            statusStore.singleUpLoadMelreLioAbnormalStatus(status)
        }
    }
}
