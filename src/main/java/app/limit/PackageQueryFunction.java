/*
 * Kotlin function that takes a Context and returns LimitNotifier.queryPackage for the package name
 * fixed at construction.
 */
package app.limit;

import android.content.Context;

public final class PackageQueryFunction implements kotlin.jvm.functions.Function1 {
    public final String packageName;

    public PackageQueryFunction(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final Object invoke(Object obj) {
        return LimitNotifier.queryPackage((Context) obj, packageName);
    }
}
