/*
 * Splits the comma-separated input into entries once, at construction, then reports whether a
 * value is one of them; an empty entry list matches nothing.
 */
package allowlist;

import text.StringUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AllowList
{
  private CopyOnWriteArrayList entries = new CopyOnWriteArrayList();
  
  public AllowList(String commaSeparated)
  {
    this.entries.clear();
    this.entries.addAll(StringUtil.split(commaSeparated, ","));
  }
  
  public final boolean contains(String value)
  {
    if (this.entries.size() != 0) {
      return this.entries.contains(value);
    }
    return false;
  }
}
