/*
 * Helpers for weekday bit masks, date formatting and per-app daily usage. Single-app usage is read
 * through timeCache, whose loader is AppTimeUsageLoader. List and minors queries call the
 * limit-settings content provider directly and fall back to zeros or empty results when a call
 * fails. Weekdays use the mask from weekDayToBit, where Sunday is 128 and Monday to Saturday are 2
 * to 64.
 */
package app.cache;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;
import android.os.Trace;
import android.util.Log;

import com.google.gson.Gson;

import app.apkinfo.Logger;
import wellbeing.limit.LimitSettings;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class TimeUtils {
    public static final int NONE = 0;
    /**
     * Used by dateToDayNumber to parse dates and format them again as yyyyMMdd. It is built from a
     * pattern only, so it uses the device default time zone, unlike formatTimestamp and the
     * Calendar helpers.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    static {
        new SimpleDateFormat("HH");
        new SimpleDateFormat("yyyyMMddHHmmsss");
    }

    /**
     * Holds per-app usage values keyed by TimeUsageKey. getTimeUsedNew reads it through getOrLoad,
     * passing an AppTimeUsageLoader.
     */
    private static LockedMapCache<TimeUsageKey, Long> timeCache = new LockedMapCache<>("timeCache", 1000L);
    private static final Gson gson = new Gson();

    /**
     * Key for timeCache. equals and hashCode both use packageName and foreground, so the same
     * package with the other flag is a separate key. Both methods accept a null packageName.
     */
    static final class TimeUsageKey {
        String packageName;
        boolean foreground;

        public TimeUsageKey() {
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            TimeUsageKey otherKey = (TimeUsageKey) other;
            if (this.foreground != otherKey.foreground || !Objects.equals(this.packageName, otherKey.packageName)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return Objects.hash(new Object[]{this.packageName, Boolean.valueOf(this.foreground)});
        }
    }

    /**
     * Walks Calendar days 1 (Sunday) to 7 (Saturday), appends the name of each day whose bit is
     * set in the mask, then removes the trailing comma. Example: days = 130 (128 + 2) gives
     * "SUN,MON". A mask with no weekday bits gives an empty string.
     */
    public static final String getWeekDaysString(int days) {
        StringBuilder sb = new StringBuilder();
        for (int day = 1; day < 8; day++) {
            if ((weekDayToBit(day) & days) != 0) {
                sb.append(getWeekDayName(day));
                sb.append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Maps 1 to 7 onto SUN to SAT at index day - 1. Any other value, such as 0 or 8, gives
     * StringHelper.concat of "UNKNOWN_" and that value.
     */
    public static final String getWeekDayName(int dayOfWeek) {
        String[] dayNames = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
        for (int day = 1; day < 8; day++) {
            if (dayOfWeek == day) {
                int index = day - 1;
                if (index < 0 || index >= 7) {
                    return util.StringHelper.concat("UNKNOWN_", dayOfWeek);
                }
                return dayNames[index];
            }
        }
        return util.StringHelper.concat("UNKNOWN_", dayOfWeek);
    }

    /**
     * Parses with dayFormat and formats the result again, so a yyyyMMdd string comes back as the
     * same digits as an int. Any exception, including one caused by null input, returns -1.
     */
    public static final int dateToDayNumber(String date) {
        try {
            return Integer.parseInt(dayFormat.format(dayFormat.parse(date)));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Builds a new formatter on each call, so this formatter is not shared between callers. It
     * renders the time in TimeZoneConstants.defaultZone.
     */
    public static final String formatTimestamp(String format, long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(TimeZoneConstants.defaultZone);
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Returns one usage value per entry of packageNames, in the same order and including
     * duplicates, so callers can pair the two lists by index. The whole list is sent in one
     * provider query, and "android" entries then take their value from a second query sent for
     * "android" alone.
     */
    public static final ArrayList<Long> getListTimeUsedNew(Context context, ArrayList packageNames) {
        Long usage;
        Trace.beginSection("getListTimeUsedNew");
        // An empty input returns an empty list without any provider call, and the trace section is
        // closed before returning.
        if (packageNames.isEmpty()) {
            Trace.endSection();
            return new ArrayList();
        }
        ArrayList appPackages = new ArrayList();
        // Holds "android" at most once, so the second query sends a one-element list.
        ArrayList systemPackages = new ArrayList();
        Iterator it = packageNames.iterator();
        while (it.hasNext()) {
            String packageName = (String) it.next();
            if ("android".equals(packageName)) {
                if (!systemPackages.contains(packageName)) {
                    systemPackages.add(packageName);
                }
            } else {
                if (!appPackages.contains(packageName)) {
                    appPackages.add(packageName);
                }
            }
        }
        Trace.beginSection("getListTimeUsedNewInner");
        ArrayList timesUsed = queryListTimeUsed(context, packageNames);
        HashMap usageByPackage = new HashMap();
        // queryListTimeUsed pads its result to the request size, so the sizes differ only when its
        // query threw before filling the list. In that case every package maps to 0.
        boolean sizeMismatch = timesUsed.size() != packageNames.size();
        int index = 0;
        for (Object next : packageNames) {
            String packageName = (String) next;
            if (packageName != null) {
                if (sizeMismatch) {
                    usage = 0L;
                } else {
                    usage = (Long) timesUsed.get(index);
                }
                // For a duplicated package, the later position overwrites the earlier one. Null
                // names are skipped here and later read back as 0. The first query's value for
                // "android" is stored but never used in the result.
                usageByPackage.put(packageName, usage);
            }
            index++;
        }
        Trace.endSection();
        // "android" gets its usage from a separate query
        Trace.beginSection("getListTimeUsedNewInner 2");
        Long systemTimeUsed = 0L;
        if (!systemPackages.isEmpty()) {
            ArrayList systemTimesUsed = queryListTimeUsed(context, systemPackages);
            // An empty list from a failed query leaves the system value at 0.
            if (systemTimesUsed.isEmpty()) {
                systemTimeUsed = 0L;
            } else {
                systemTimeUsed = (Long) systemTimesUsed.get(0);
            }
        }
        Trace.endSection();
        ArrayList result = new ArrayList();
        Iterator inOrder = packageNames.iterator();
        while (inOrder.hasNext()) {
            String packageName = (String) inOrder.next();
            if ("android".equals(packageName)) {
                result.add(systemTimeUsed);
            } else {
                Long timeUsed = (Long) usageByPackage.get(packageName);
                if (timeUsed == null) {
                    timeUsed = 0L;
                }
                result.add(timeUsed);
            }
        }
        Trace.endSection();
        return result;
    }

    /**
     * Sends all packages in one GET_APP_LIST_CURRENT_DAY_USAGE call, with the foreground flag
     * false and a copy of the top-activity list, and returns one Long per requested package. Reply
     * entries are matched by position: a null array, or one shorter than the request, is padded
     * with 0, and extra entries are ignored. Example: three packages and a reply of {5, 7} give
     * [5, 7, 0]. A null client, a null reply or any other exception thrown before the loop leaves
     * the list empty.
     */
    public static final ArrayList queryListTimeUsed(Context context, ArrayList packageNames) {
        ArrayList timesUsed = new ArrayList(packageNames.size());
        ContentProviderClient client = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("EXTRA_APP_PACKAGE_LIST", packageNames);
            int index = 0;
            bundle.putBoolean("EXTRA_APP_FORGROUND", false);
            Trace.beginSection("getTopActivities");
            ArrayList topActivities = WellbeingAppLists.getTopActivities(context);
            Trace.endSection();
            Trace.beginSection("METHOD_GET_APP_LIST_CURRENT_DAY_USAGE");
            bundle.putStringArrayList("EXTRA_APP_TOP_ACTIVITY_LIST", new ArrayList<>(topActivities));
            client = context.getContentResolver().acquireUnstableContentProviderClient(LimitSettings.baseUri);
            long[] usages = client.call(LimitSettings.authority, "GET_APP_LIST_CURRENT_DAY_USAGE", null, bundle).getLongArray("EXTRA_USAGE_LIST");
            Trace.endSection();
            int size = packageNames.size();
            while (index < size) {
                timesUsed.add(Long.valueOf((usages == null || index >= usages.length) ? 0 : usages[index]));
                index++;
            }
            Logger.d("TimeUtils", "getListTimeUsedNewpackageName:" + packageNames + "timeUsed:" + Arrays.toString(usages) + " getTimeUsedNew:" + timesUsed);
        } catch (Exception e) {
            Logger.d("TimeUtils", "Exception getListTimeUsedNew:" + packageNames);
        } finally {
            util.AppUtils.closeClient(client);
        }
        return timesUsed;
    }

    /**
     * Clearing the hour, minute, second and millisecond gives midnight in
     * TimeZoneConstants.defaultZone.
     */
    public static final long getStartOfDay(long time) {
        Calendar calendar = Calendar.getInstance(TimeZoneConstants.defaultZone);
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Asks the provider for one package's usage at the given timestamp. It decodes the
     * EXTRA_USAGE_MAP JSON into a map from string keys to maps of string keys to Long. A null
     * package name, a null reply or any exception gives an empty HashMap. A reply without the key
     * gives null, because Gson returns null for null JSON input.
     */
    public static final Map<String, Map<String, Long>> getTimeUsedForAllMinorsUser(Context context, String packageName, Long timestamp) {
        if (packageName == null) {
            return new HashMap();
        }
        ArrayList packageNames = new ArrayList();
        packageNames.add(packageName);
        ContentProviderClient client = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("EXTRA_APP_PACKAGE_LIST", new ArrayList<>(packageNames));
            // A null timestamp throws here, and the catch turns that into an empty map.
            bundle.putLong("EXTRA_TIMESTAMP", timestamp.longValue());
            Trace.beginSection("METHOD_GET_APP_LIST_CURRENT_DAY_USAGE_FOR_ALL_MINORS_USER");
            client = context.getContentResolver().acquireUnstableContentProviderClient(LimitSettings.baseUri);
            Bundle reply = client.call(LimitSettings.authority, "METHOD_GET_APP_LIST_CURRENT_DAY_USAGE_FOR_ALL_MINORS_USER", null, bundle);
            if (reply != null) {
                String usageMapJson = reply.getString("EXTRA_USAGE_MAP");
                // The TypeToken subclass keeps the nested generic type, so the inner values decode
                // as Long instead of Gson's default number type for raw maps.
                Type type = new UsageMapTypeToken().getType();
                Trace.endSection();
                return (Map) gson.fromJson(usageMapJson, type);
            }
            Trace.endSection();
        } catch (Exception e) {
            Logger.d("TimeUtils", "Exception getTimeUsedForAllMinorsUser:" + packageNames + e.getMessage());
        } finally {
            util.AppUtils.closeClient(client);
        }
        return new HashMap();
    }

    /**
     * Returns one package's current-day usage. It calls timeCache.getOrLoad with a key built from
     * the package and foreground flag, passing a new AppTimeUsageLoader bound to context. A null
     * from the cache and any exception in this block both give 0.
     */
    public static final long getTimeUsedNew(Context context, String packageName, boolean foreground) {
        Log.d("TimeUtils", "PerfMon getTimeUsedNew for " + packageName);
        long timeUsed;
        try {
            Trace.beginSection("queryAppTimeUsage");
            TimeUsageKey timeUsageKey = new TimeUsageKey();
            timeUsageKey.packageName = packageName;
            timeUsageKey.foreground = foreground;
            AppTimeUsageLoader appTimeUsageLoader = new AppTimeUsageLoader(context);
            Long cachedTime = timeCache.getOrLoad(timeUsageKey, appTimeUsageLoader);
            if (cachedTime != null) {
                Trace.endSection();
                timeUsed = cachedTime;
            } else {
                Trace.endSection();
                timeUsed = 0L;
            }
            new ArrayList<>().add(packageName);
        } catch (Exception e) {
            Logger.d("TimeUtils", "Exception getTimeUsedOld:" + 0L);
            return 0L;
        }
        // Logging has its own try, so a failure there still returns the usage already obtained.
        try {
            Logger.d("TimeUtils", "packageName:" + packageName + "timeUsed:" + timeUsed + " getTimeUsedNew:" + timeUsed
                    + " isForground :" + foreground + " include beforeRemove ");
        } catch (Exception e) {
            Logger.d("TimeUtils", "Exception getTimeUsedOld:" + timeUsed);
        }
        return timeUsed;
    }

    /**
     * True when the weekday of time, in defaultZone, has its bit set in days. Example: a Monday
     * gives bit 2, so days = 130 allows it and days = 128 does not.
     */
    public static final boolean isDayAllowed(int days, long time) {
        Calendar calendar = Calendar.getInstance(TimeZoneConstants.defaultZone);
        try {
            calendar.setTime(new Date(time));
        } catch (Exception e) {
            Logger.error("TimeUtils", e.toString());
        }
        int dayBit = weekDayToBit(calendar.get(Calendar.DAY_OF_WEEK));
        if ((dayBit & days) == dayBit) {
            return true;
        }
        return false;
    }

    // Maps a Calendar day of week to its bit in the day mask
    public static final int weekDayToBit(int dayOfWeek) {
        switch (dayOfWeek) {
            case 1:
                return 128;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 8;
            case 5:
                return 16;
            case 6:
                return 32;
            case 7:
                return 64;
            default:
                // Values outside 1 to 7 give 0, which matches no day in getWeekDaysString.
                return 0;
        }
    }
}
