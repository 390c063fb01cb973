package app.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of apps that can be limited, as last saved; a package change drops it until the
 * next save.
 */
public final class UsageStore {
    private static volatile UsageStore instance;
    private List<String> appList = new ArrayList<>();

    public static UsageStore getInstance(Context context) {
        if (instance == null) {
            synchronized (UsageStore.class) {
                if (instance == null) {
                    instance = new UsageStore();
                }
            }
        }
        return instance;
    }

    public synchronized void saveAppList(List<String> apps) {
        appList = new ArrayList<>(apps);
    }

    public synchronized void onPackageChanged() {
        appList = new ArrayList<>();
    }
}
