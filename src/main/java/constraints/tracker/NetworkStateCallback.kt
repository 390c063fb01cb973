/*
 * Listens for connectivity changes and, on a capability change or a lost network, re-reads the
 * network state through NetworkStateReader using the tracker's ConnectivityManager and pushes it
 * into the tracker.
 */
package constraints.tracker

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.work.Logger as WorkLogger

/**
 * A [ConnectivityManager.NetworkCallback] that refreshes the tracker's network state.
 */
class NetworkStateCallback internal constructor(private val tracker: NetworkStateTracker) :
    ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        WorkLogger.get().debug(NetworkStateReader.getTAG(), "Network capabilities changed: $capabilities")
        // The state is re-queried from the ConnectivityManager; the network and capabilities
        // passed in are only logged.
        tracker.setState(NetworkStateReader.getNetworkState(NetworkStateTracker.getConnectivityManager(tracker)))
    }

    override fun onLost(network: Network) {
        WorkLogger.get().debug(NetworkStateReader.getTAG(), "Network connection lost")
        // A loss also triggers a fresh query rather than setting a disconnected state directly.
        tracker.setState(NetworkStateReader.getNetworkState(NetworkStateTracker.getConnectivityManager(tracker)))
    }
}
