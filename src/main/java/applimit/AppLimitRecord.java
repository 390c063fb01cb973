/*
 * Mutable usage record for one app and date: accumulated time, rounds used, a last timestamp and a
 * foreground flag. AppLimit reads only its package, rounds used and time used. The empty flag has
 * a setter but is only visible through toString.
 */
package applimit;

public final class AppLimitRecord {
    private boolean empty;
    private String date;
    private String appPackage;
    private long timeUsed;
    private long lastStamp;
    private boolean lastForeground;
    private int roundUsed;
    private int realLimitType;


    /**
     * Sets realLimitType to 0, which is also Java's default, so a fresh record reports 0 until
     * setRealLimitType runs.
     */
    public AppLimitRecord() {
        super();
        this.realLimitType = 0;
    }

    public final String getAppPackage() {
        return this.appPackage;
    }

    public final String getDate() {
        return this.date;
    }

    public final long getLastStamp() {
        return this.lastStamp;
    }

    public final int getRealLimitType() {
        return this.realLimitType;
    }

    public final int getRoundUsed() {
        return this.roundUsed;
    }

    public final long getTimeUsed() {
        return this.timeUsed;
    }

    public final boolean isLastForeground() {
        return this.lastForeground;
    }

    public final void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public final void setLastForeground(boolean lastForeground) {
        this.lastForeground = lastForeground;
    }

    public final void setLastStamp(long lastStamp) {
        this.lastStamp = lastStamp;
    }

    public final void setRealLimitType(int realLimitType) {
        this.realLimitType = realLimitType;
    }

    public final void setRoundUsed(int roundUsed) {
        this.roundUsed = roundUsed;
    }

    public final void setTimeUsed(long timeUsed) {
        this.timeUsed = timeUsed;
    }


    @Override
    public String toString() {
        // dateLimitOnce is printed as a constant false; no field backs it.
        return "AppLimitRecord{empty=" + this.empty + ", date='" + this.date + "', appPackage='" + this.appPackage + "', timeUsed=" + this.timeUsed + ", lastStamp=" + this.lastStamp + ", lastForeground=" + this.lastForeground + ", roundUsed=" + this.roundUsed + ", dateLimitOnce=false, realLimitType=" + this.realLimitType + "}";
    }
}
