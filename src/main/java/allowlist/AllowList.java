package allowlist;

import text.StringUtil;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AllowList
{
  private CopyOnWriteArrayList entries = new CopyOnWriteArrayList();
  
  public AllowList(String paramString)
  {
    this.entries.clear();
    // Entries come from splitting the comma-separated string. Matching is exact string equality.
    this.entries.addAll((Collection)StringUtil.split(paramString, ","));
  }
  
  public final boolean contains(String paramString)
  {
    // An empty list matches nothing.
    if (this.entries.size() != 0) {
      return this.entries.contains(paramString);
    }
    return false;
  }
}
