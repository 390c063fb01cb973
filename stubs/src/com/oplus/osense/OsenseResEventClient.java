// Stand-in for the OEM framework class com.oplus.osense.OsenseResEventClient: the resource
// manager's client, whose scene action "clear_list" ("package|flags" entries) stops those apps.
// The JVM has no processes to kill: each stopped package is recorded (getStoppedPackages) and
// reported to the listeners a run adds, so the run can end what the app was doing.
package com.oplus.osense;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class OsenseResEventClient {
    private static final OsenseResEventClient sInstance = new OsenseResEventClient();

    private final List<String> mStopped = new ArrayList<>();
    private final List<Consumer<String>> mListeners = new ArrayList<>();

    public static OsenseResEventClient getInstance() {
        return sInstance;
    }

    public void requestSceneAction(Bundle bundle) {
        ArrayList<String> clearList = bundle.getStringArrayList("clear_list");
        if (clearList == null) {
            return;
        }
        List<Consumer<String>> listeners;
        List<String> stopped = new ArrayList<>();
        synchronized (this) {
            for (String entry : clearList) {
                int bar = entry.indexOf('|');
                stopped.add(bar < 0 ? entry : entry.substring(0, bar));
            }
            mStopped.addAll(stopped);
            listeners = new ArrayList<>(mListeners);
        }
        for (String pkg : stopped) {
            for (Consumer<String> l : listeners) {
                l.accept(pkg);
            }
        }
    }

    public synchronized List<String> getStoppedPackages() {
        return new ArrayList<>(mStopped);
    }

    public synchronized void addStopListener(Consumer<String> listener) {
        mListeners.add(listener);
    }
}
