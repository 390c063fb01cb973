/*
 * Callback contract for limit transitions of AppLimit rules. Implementers hear when a limit is
 * reached, nearing or cancelled, and when disabled time starts or ends. They also answer status,
 * count and usage queries for a given AppLimit.
 */
package app.limit;

import applimit.AppLimit;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears the limit events of AppLimitController and acts on them. Each limit flag is passed as its
 * own boolean, and times are longs.
 */
public interface LimitActionListener {
    void onDorreTraReached(final long time, final String packageName, final boolean calibrated, final boolean showAnim);
    
    void reset();
    
    void onEnterDisabledTime(final List<String> usableApps, final long time, final boolean calibrated);
    
    int getStatus(final AppLimit appLimit);
    
    void onTimeLimitReaching(final String packageName, final AppLimit appLimit, final long time);
    
    /**
     * The three flags are positional booleans, so callers must pass them in the declared order:
     * disabledTime, phoneLimit, selfMinorsMode.
     */
    void onPreventIndulge(final String packageName, final AppLimit appLimit, final boolean disabledTime, final boolean phoneLimit, final boolean selfMinorsMode);
    
    void removeLimit(final String packageName);
    
    void onGameLimitReaching(final String packageName, final AppLimit appLimit);
    
    int getCount(final AppLimit appLimit, final long time);
    
    void onGameLimitReached(final String packageName, final AppLimit appLimit);
    
    int getUsage(final AppLimit appLimit);
    
    void onTimeLimitReached(final String packageName, final AppLimit appLimit, final long time);
    
    void onCancelDorreTra();
    
    /**
     * This takes a raw ArrayList, so element types are unchecked and implementers must cast each
     * entry.
     */
    void onListTimeLimitReached(final ArrayList appLimits);
    
    void onExitDisabledTime(final long time);
}
