package app.usage;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

/** Queries the wellbeing app's usage provider through a client held by the caller. */
public final class AppUsageQuery {
    private AppUsageQuery() {
    }

    public static Cursor query(ContentProviderClient client, Uri uri, String selection, String[] args)
            throws RemoteException {
        return client.query(uri, null, selection, args, null);
    }
}
