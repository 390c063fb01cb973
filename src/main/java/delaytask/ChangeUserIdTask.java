/*
 * Saves userId through SpUtil as the minors user id, then writes it into the user_id column of the
 * app_delay rows and logs how many rows changed.
 */
package delaytask;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.apkinfo.Logger;
import app.cache.SpUtil;
import database.DatabaseHolder;

/**
 * Posted by AppUsageProvider: kind 0 sets the user id of the stored delays (app_delay) and keeps
 * it for the delays inserted later.
 */
public final class ChangeUserIdTask implements Runnable {
    public final ContentProvider provider;
    public final long userId;
    public final int kind;

    public ChangeUserIdTask(ContentProvider provider, long userId, int kind) {
        this.provider = provider;
        this.userId = userId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Context context = provider.getContext();
        SpUtil.INSTANCE.setMinorsUserId(context, userId);
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        // The update has no where clause, so every existing delay gets this id. CONFLICT_NONE adds
        // no conflict resolution of its own.
        int rows = DatabaseHolder.Instance.get(context).getDatabase().getOpenHelper().getWritableDatabase()
                .update("app_delay", SQLiteDatabase.CONFLICT_NONE, values, null, null);
        Logger.debug("ChangeUserIdTask", "user_id " + userId + " set on " + rows + " delays");
    }
}
