package com.coloros.remoteguardservice;

import app.apkinfo.Logger;

import p.a_2;

final class ErrorLoggerB implements a_2 {
    @Override
    public final void accept(Object th) {
        // Casts to Throwable, so any other argument throws ClassCastException. The stack trace is
        // dropped.
        Logger.error("GuardServiceApp", ((Throwable) th).getMessage());
    }
}
