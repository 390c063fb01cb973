/*
 * A BiConsumer applied to each entry of a map from user name to RemoveAppData. It stamps each
 * record with the timestamp and date captured at construction, then writes the record through
 * RemoveAppUsageDb.
 */
package guard.settings;

import android.content.Context;

import app.usage.RemoveAppData;
import app.usage.RemoveAppUsageDb;

import java.util.function.BiConsumer;

public final class RemoveUsageUpdater implements BiConsumer
{
  public final long removeTimeStamp;
  public final String date;
  public final Context context;

  public RemoveUsageUpdater(long removeTimeStamp, Context context, String date)
  {
    this.removeTimeStamp = removeTimeStamp;
    this.date = date;
    this.context = context;
  }
  
  /**
   * The user-name key is cast but not used. Every record gets the same timestamp and date.
   */
  public final void accept(Object key, Object value)
  {
    String userName = (String)key;
    // The value must be a RemoveAppData, or the cast throws ClassCastException.
    RemoveAppData record = (RemoveAppData)value;
    record.setRemoveTimeStamp(this.removeTimeStamp);
    // Copies the record's current usage into its before-removal usage before the record is stored.
    record.setBeforeRemoveUsage(record.getUsageMills());
    record.setDate(this.date);
    RemoveAppUsageDb.updateRemoveUsage(this.context, record);
  }
}
