/*
 * Tracks the active network's NetworkState. The initial value is read through NetworkStateReader
 * when the first listener arrives. A NetworkStateCallback given this tracker is registered as the
 * default-network callback in startTracking and unregistered in stopTracking.
 */
package constraints.tracker

import android.content.Context
import android.net.ConnectivityManager
import executor.TaskExecutor
import androidx.work.impl.constraints.NetworkState
import androidx.work.Logger as WorkLogger

/**
 * Tracks the active network through a default-network callback.
 */
class NetworkStateTracker(context: Context, taskExecutor: TaskExecutor) :
    ConstraintTracker<NetworkState>(context, taskExecutor) {

    private val connectivityManager =
        this.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * One callback instance is kept, so the object registered in startTracking is the same one
     * unregistered in stopTracking.
     */
    private val networkCallback = NetworkStateCallback(this)

    override val initialState: NetworkState
        get() = NetworkStateReader.getNetworkState(connectivityManager)

    override fun startTracking() {
        try {
            WorkLogger.get().debug(NetworkStateReader.getTAG(), "Registering network callback")
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } catch (e: RuntimeException) {
            WorkLogger.get().error(NetworkStateReader.getTAG(), "Received exception while registering network callback", e)
        }
    }

    override fun stopTracking() {
        try {
            WorkLogger.get().debug(NetworkStateReader.getTAG(), "Unregistering network callback")
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: RuntimeException) {
            WorkLogger.get().error(NetworkStateReader.getTAG(), "Received exception while unregistering network callback", e)
        }
    }

    companion object {
        @JvmStatic
        fun getConnectivityManager(tracker: NetworkStateTracker): ConnectivityManager = tracker.connectivityManager
    }
}
