package app.pkgmanager;

import android.content.pm.IPackageManager;

import systemservice.SystemServiceHolder;

/**
 * Typed holder for IPackageManager. It adds no members beyond SystemServiceHolder.
 */
public final class PackageManagerHolder extends SystemServiceHolder<IPackageManager> {
}
