package guard.settings;

import android.content.Context;

import app.usage.RemoveAppData;
import app.usage.RemoveAppUsageDb;

import com.coloros.remoteguardservice.module.appusage.AppInstallReceiver;

import java.util.function.BiConsumer;

public final class RemoveUsageUpdater implements BiConsumer
{
  public final long removeTimeStamp;
  public final String date;
  public final Context context;

  /**
   * The arguments map in order to removeTimeStamp, context and date.
   */
  public RemoveUsageUpdater(long paramLong, Context paramContext, String paramString)
  {
    this.removeTimeStamp = paramLong;
    this.date = paramString;
    this.context = paramContext;
  }
  
  /**
   * The String key is cast but not used. Every record gets the same timestamp and date.
   */
  public final void accept(Object paramObject1, Object paramObject2)
  {
    String str = (String)paramObject1;
    RemoveAppData localRemoveAppData = (RemoveAppData)paramObject2;
    int i = AppInstallReceiver.DEFAULT_TYPE;
    localRemoveAppData.setRemoveTimeStamp(this.removeTimeStamp);
    // Snapshots the current usage as the before-removal value. All fields must be set before
    // updateRemoveUsage writes the record.
    localRemoveAppData.setBeforeRemoveUsage(localRemoveAppData.getUsageMills());
    localRemoveAppData.setDate(this.date);
    RemoveAppUsageDb.updateRemoveUsage(this.context, localRemoveAppData);
  }
}
