/*
 * Builds a NetworkState snapshot of the active network from the connectivity manager: whether it
 * is connected, validated, metered and not roaming.
 */
package constraints.tracker

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.net.ConnectivityManagerCompat
import androidx.work.impl.constraints.NetworkState
import androidx.work.Logger as WorkLogger

/**
 * The network tracker's tag and its reading of the active network.
 */
object NetworkStateReader {
    const val VALIDATOR_ID = 0

    private val TAG = WorkLogger.tagWithPrefix("NetworkStateTracker")

    @JvmStatic
    fun getTAG(): String = TAG

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkState(connectivityManager: ConnectivityManager): NetworkState {
        val info = connectivityManager.activeNetworkInfo
        val isConnected = info != null && info.isConnected
        // A SecurityException while reading capabilities is logged and treated as no capabilities.
        // The network then counts as not validated, and the read still returns a state.
        val capabilities = try {
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        } catch (e: SecurityException) {
            WorkLogger.get().error(TAG, "Unable to validate active network", e)
            null
        }
        val isValidated = capabilities != null &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        val isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager)
        // With no active network info, not-roaming is false, just as connected is.
        val isNotRoaming = info != null && !info.isRoaming
        return NetworkState(isConnected, isValidated, isMetered, isNotRoaming)
    }
}
