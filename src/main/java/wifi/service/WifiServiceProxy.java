/*
 * Specializes ServiceProxy for the IWifiManager binder interface and adds no members of its own.
 */
package wifi.service;

import android.net.wifi.IWifiManager;

import proxy.ServiceProxy;

public final class WifiServiceProxy extends ServiceProxy<IWifiManager> {
}
