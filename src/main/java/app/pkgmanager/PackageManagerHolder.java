package app.pkgmanager;

import android.content.pm.IPackageManager;

import proxy.ServiceProxy;

/**
 * Typed holder for IPackageManager. It adds no members beyond ServiceProxy.
 */
public final class PackageManagerHolder extends ServiceProxy<IPackageManager> {
}
