/*
 * Logs the message of each Throwable it receives as an error under the GuardServiceApp tag.
 */
package com.coloros.remoteguardservice;

import app.apkinfo.Logger;

import androidx.core.util.Consumer;

final class ErrorLogger implements Consumer {
    @Override
    public final void accept(Object th) {
        Logger.error("GuardServiceApp", ((Throwable) th).getMessage());
    }
}
