package com.coloros.remoteguardservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.receiver.ReceiverRegistry;

import foreground.LimitAppRepository;

import org.robolectric.util.ReflectionHelpers;

/**
 * GuardServiceApp as a device runs it: the manifest's normal permissions are granted at install
 * (Robolectric grants none), and each test's app is a new process, so the receiver registry and the
 * foreground tracker that the previous test's app kept are dropped before this one starts.
 */
public class InstalledGuardServiceApp extends GuardServiceApp {
    public InstalledGuardServiceApp() {
        shadowOf(this).grantPermissions(Context.DEVICE_ID_DEFAULT, "android.permission.ACCESS_NETWORK_STATE");
        ReflectionHelpers.setStaticField(ReceiverRegistry.class, "instance", null);
        ReflectionHelpers.setStaticField(LimitAppRepository.Holder.class, "instance", null);
    }
}
