package app.cache;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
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

/**
 * Day-mask helpers and app-usage queries against the limit settings provider.
 */
public final class TimeUtils {
    public static final int NONE = 0;
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    static {
        new SimpleDateFormat("HH");
        new SimpleDateFormat("yyyyMMddHHmmsss");
    }

    /**
     * Keyed by package and foreground flag. A value is reused for 1000 ms before the loader runs
     * again.
     */
    private static LockedMapCache<TimeUsageKey, Long> timeCache = new LockedMapCache<>("timeCache", 1000L);
    private static final Gson gson = new Gson();

    /**
     * Cache key. equals and hashCode cover both fields, so the same package with a different
     * foreground flag is cached separately. Don't mutate a key after it is used.
     */
    static final class TimeUsageKey {
        String packageName;
        boolean foreground;

        public TimeUsageKey() {
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            TimeUsageKey timeUsageKey = (TimeUsageKey) obj;
            if (this.foreground != timeUsageKey.foreground || !Objects.equals(this.packageName, timeUsageKey.packageName)) {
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
     * Lists the set days, Sunday first. For example, 130 (128|2) gives "SUN,MON", and 0 gives "".
     */
    public static final String getWeekDaysString(int days) {
        StringBuilder sb = new StringBuilder();
        for (int day = 1; day < 8; day++) {
            if ((weekDayToBit(day) & days) != 0) {
                sb.append(getWeekDayName(day));
                sb.append(",");
            }
        }
        // Drops the trailing comma.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 1..7 map to SUN..SAT. Any other value gets the UNKNOWN_ fallback.
     */
    public static final String getWeekDayName(int dayOfWeek) {
        String[] strArr = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
        for (int day = 1; day < 8; day++) {
            if (dayOfWeek == day) {
                int index = day - 1;
                if (index < 0 || index >= 7) {
                    return util.StringHelper.concat("UNKNOWN_", dayOfWeek);
                }
                return strArr[index];
            }
        }
        return util.StringHelper.concat("UNKNOWN_", dayOfWeek);
    }

    /**
     * -1 means the value could not be formatted or parsed.
     */
    public static final int dateToDayNumber(String str) {
        try {
            return Integer.parseInt(dayFormat.format(dayFormat.parse(str)));
        } catch (Exception e) {
            return -1;
        }
    }

    public static final String formatTimestamp(String format, long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(TimeZoneConstants.defaultZone);
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Returns one usage per input entry, in input order, duplicates included. Unknown or null
     * entries give 0, and an empty input gives an empty result.
     */
    public static final ArrayList<Long> getListTimeUsedNew(Context context, ArrayList arrayList) {
        Long usage;
        Trace.beginSection("getListTimeUsedNew");
        // This early return must close the trace section opened above.
        if (arrayList.isEmpty()) {
            Trace.endSection();
            return new ArrayList();
        }
        ArrayList appPackages = new ArrayList();
        ArrayList systemPackages = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if ("android".equals(str)) {
                if (!systemPackages.contains(str)) {
                    systemPackages.add(str);
                }
            } else {
                if (!appPackages.contains(str)) {
                    appPackages.add(str);
                }
            }
        }
        Trace.beginSection("getListTimeUsedNewInner");
        ArrayList timesUsed = queryListTimeUsed(context, arrayList);
        HashMap hashMap = new HashMap();
        // A length mismatch, such as a partial list after a failed query, zeroes every entry
        // rather than pairing values with the wrong package.
        boolean sizeMismatch = timesUsed.size() != arrayList.size();
        int index = 0;
        for (Object next : arrayList) {
            int nextIndex = index + 1;
            String packageName = (String) next;
            if (packageName != null) {
                if (sizeMismatch) {
                    usage = 0L;
                } else {
                    usage = (Long) timesUsed.get(index);
                }
                hashMap.put(packageName, usage);
            }
            index = nextIndex;
        }
        Trace.endSection();
        // "android" gets its usage from a separate query
        Trace.beginSection("getListTimeUsedNewInner 2");
        // Only the first value is used, and an empty reply counts as 0.
        Long systemTimeUsed = 0L;
        if (!systemPackages.isEmpty()) {
            ArrayList systemTimesUsed = queryListTimeUsed(context, systemPackages);
            if (systemTimesUsed.isEmpty()) {
                systemTimeUsed = 0L;
            } else {
                systemTimeUsed = (Long) systemTimesUsed.get(0);
            }
        }
        Trace.endSection();
        ArrayList result = new ArrayList();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            String packageName = (String) it2.next();
            if ("android".equals(packageName)) {
                result.add(systemTimeUsed);
            } else {
                Long timeUsed = (Long) hashMap.get(packageName);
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
     * On success the result has exactly one entry per input package. On failure it holds whatever
     * was collected, often nothing.
     */
    public static final ArrayList queryListTimeUsed(Context context, ArrayList arrayList) {
        ArrayList timesUsed = new ArrayList(arrayList.size());
        ContentProviderClient client = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("EXTRA_APP_PACKAGE_LIST", arrayList);
            int index = 0;
            bundle.putBoolean("EXTRA_APP_FORGROUND", false);
            Trace.beginSection("getTopActivities");
            ArrayList topActivities = WellbeingAppLists.getTopActivities(context);
            Trace.endSection();
            Trace.beginSection("METHOD_GET_APP_LIST_CURRENT_DAY_USAGE");
            bundle.putStringArrayList("EXTRA_APP_TOP_ACTIVITY_LIST", new ArrayList<>(topActivities));
            Uri uri = LimitSettings.baseUri;
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            long[] longArray = client.call(LimitSettings.authority, "GET_APP_LIST_CURRENT_DAY_USAGE", null, bundle).getLongArray("EXTRA_USAGE_LIST");
            Trace.endSection();
            int size = arrayList.size();
            while (index < size) {
                // Missing positions are padded with 0. For example, 3 packages with the reply [5,
                // 7] give [5, 7, 0].
                timesUsed.add(Long.valueOf((longArray == null || index >= longArray.length) ? 0 : longArray[index]));
                index++;
            }
            Logger.d("TimeUtils", "getListTimeUsedNewpackageName:" + arrayList + "timeUsed:" + Arrays.toString(longArray) + " getTimeUsedNew:" + timesUsed);
        } catch (Exception e) {
            Logger.d("TimeUtils", "Exception getListTimeUsedNew:" + arrayList);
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
        Calendar instance = Calendar.getInstance(TimeZoneConstants.defaultZone);
        instance.setTimeInMillis(time);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTimeInMillis();
    }

    /**
     * A null package gives an empty map. A null timestamp fails when unboxed and also gives an
     * empty map. If EXTRA_USAGE_MAP is absent, Gson returns null.
     */
    public static final Map<String, Map<String, Long>> getTimeUsedForAllMinorsUser(Context context, String str, Long timestamp) {
        if (str == null) {
            return new HashMap();
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(str);
        ContentProviderClient client = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("EXTRA_APP_PACKAGE_LIST", new ArrayList<>(arrayList));
            bundle.putLong("EXTRA_TIMESTAMP", timestamp.longValue());
            Trace.beginSection("METHOD_GET_APP_LIST_CURRENT_DAY_USAGE_FOR_ALL_MINORS_USER");
            Uri uri = LimitSettings.baseUri;
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            Bundle call = client.call(LimitSettings.authority, "METHOD_GET_APP_LIST_CURRENT_DAY_USAGE_FOR_ALL_MINORS_USER", null, bundle);
            if (call != null) {
                String string = call.getString("EXTRA_USAGE_MAP");
                Type type = new UsageMapTypeToken().getType();
                Trace.endSection();
                return (Map) gson.fromJson(string, type);
            }
            Trace.endSection();
        } catch (Exception e) {
            Logger.d("TimeUtils", "Exception getTimeUsedForAllMinorsUser:" + arrayList + e.getMessage());
        } finally {
            util.AppUtils.closeClient(client);
        }
        return new HashMap();
    }

    /**
     * Served from timeCache within its 1 s lifetime. A miss or an exception yields 0.
     */
    public static final long getTimeUsedNew(Context context, String str, boolean foreground) {
        Log.d("TimeUtils", "PerfMon getTimeUsedNew for " + str);
        long timeUsed;
        try {
            Trace.beginSection("queryAppTimeUsage");
            TimeUsageKey timeUsageKey = new TimeUsageKey();
            timeUsageKey.packageName = str;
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
            new ArrayList<>().add(str);
        } catch (Exception e) {
            Logger.d("TimeUtils", "Exception getTimeUsedOld:" + 0L);
            return 0L;
        }
        try {
            Logger.d("TimeUtils", "packageName:" + str + "timeUsed:" + timeUsed + " getTimeUsedNew:" + timeUsed
                    + " isForground :" + foreground + " include beforeRemove ");
        } catch (Exception e) {
            Logger.d("TimeUtils", "Exception getTimeUsedOld:" + timeUsed);
        }
        return timeUsed;
    }

    /**
     * True when the weekday's bit is set in days. For example, days 6 (MON|TUE) on a Monday: 2 & 6
     * == 2.
     */
    public static final boolean isDayAllowed(int days, long time) {
        Calendar instance = Calendar.getInstance(TimeZoneConstants.defaultZone);
        try {
            instance.setTime(new Date(time));
        } catch (Exception e) {
            Logger.error("TimeUtils", e.toString());
        }
        int weekDayToBit = weekDayToBit(instance.get(Calendar.DAY_OF_WEEK));
        if ((weekDayToBit & days) == weekDayToBit) {
            return true;
        }
        return false;
    }

    // Maps a Calendar day of week to its bit in the day mask
    public static final int weekDayToBit(int dayOfWeek) {
        // Sunday uses 128, so bit 1 is never used and a full week is 254. Values outside 1..7 give
        // 0.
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
                return 0;
        }
    }
}
