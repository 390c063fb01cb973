/*
 * Holds one delay granted to an app and converts it into extra rounds and extra milliseconds for
 * AppLimit. Both conversions log every field and then branch only on the ignore type. The limit
 * type argument is used only in the log line.
 */
package applimit;

import app.apkinfo.Logger;

public final class AppLimitDelay {

    private String appName;
    private String packageName;
    private int type;
    private int data;
    private int rounds;
    private int delayTimes;
    private long actionTimeStamp;
    private String date;
    private int limitType;
    private int ignoreType;
    public final int getData() {
        return this.data;
    }

    public final String getDate() {
        return this.date;
    }

    /**
     * Ignore types 6 and 4 yield a flat 10000 extra rounds; any other ignore type yields the
     * stored rounds unchanged.
     */
    public final int getDelayRoundsCalculated(int realLimitType) {
        Logger.i("AppLimitDelay", "getDelayGameRoundsCalculated " + "limitType = " + this.limitType + ", type = " + this.type + ", data = " + this.data + "" + " ,round = " + this.rounds + ", realLimitType = " + realLimitType + ", ignoreType = " + this.ignoreType);
        int currentIgnoreType = this.ignoreType;
        return currentIgnoreType != 6 && currentIgnoreType != 4 ? this.rounds : 10000;
    }


    public final long getDelayTimeCalculated(int realLimitType) {
        Logger.i("AppLimitDelay", "getDelayTimeCalculated " + "limitType = " + this.limitType + ", type = " + this.type + ", data = " + this.data + "" + " ,round = " + this.rounds + ", realLimitType = " + realLimitType + ", ignoreType = " + this.ignoreType);
        // The cast to long happens before multiplying, so a large minute count cannot overflow int
        // arithmetic. For example, data 15 with ignore type 0 gives 15 × 60000 = 900000 ms.
        int currentIgnoreType = this.ignoreType;
        // data is in minutes; ignore types 6 and 2 extend by a whole day
        return !(currentIgnoreType == 6 || currentIgnoreType == 2) ? (long) this.data * 60000L : 86400000L;
    }

    public final int getIgnoreType() {
        return this.ignoreType;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final int getType() {
        return this.type;
    }

    public final void setActionTimeStamp(long actionTimeStamp) {
        this.actionTimeStamp = actionTimeStamp;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final void setData(int data) {
        this.data = data;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setDelayTimes(int delayTimes) {
        this.delayTimes = delayTimes;
    }


    public final void setIgnoreType(int ignoreType) {
        this.ignoreType = ignoreType;
    }

    public final void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setRounds(int rounds) {
        this.rounds = rounds;
    }

    public final void setType(int type) {
        this.type = type;
    }


    @Override
    public String toString() {
        return "AppLimitDelay{pkgName='" + this.packageName + "', appName='" + this.appName + "', type=" + this.type + ", data=" + this.data + ", rounds=" + this.rounds + ", delayTimes=" + this.delayTimes + ", actionTimeStamp=" + this.actionTimeStamp + ", date='" + this.date + "', limitType=" + this.limitType + ", ignoreType=" + this.ignoreType + "}";
    }
}
