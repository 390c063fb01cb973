package app.limit;

import applimit.AppLimit;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-package app-limit storage. Each limit flag is passed as its own boolean, and times are
 * longs.
 */
public interface AppLimitStore {
    void setLimitFlags(final long time, final String packageName, final boolean limited, final boolean notify);
    
    void reset();
    
    void saveLimits(final List<String> packageNames, final long time, final boolean limited);
    
    int getStatus(final AppLimit appLimit);
    
    void setLimitTime(final String packageName, final AppLimit appLimit, final long time);
    
    void saveLimitFlags(final String packageName, final AppLimit appLimit, final boolean limited, final boolean delayed, final boolean notify);
    
    void removeLimit(final String packageName);
    
    void deleteLimit(final String packageName, final AppLimit appLimit);
    
    int getCount(final AppLimit appLimit, final long time);
    
    void updateLimit(final String packageName, final AppLimit appLimit);
    
    int getUsage(final AppLimit appLimit);
    
    void saveLimit(final String packageName, final AppLimit appLimit, final long time);
    
    void clearAll();
    
    void saveAll(final ArrayList appLimits);
    
    void setTimestamp(final long time);
}
