/*
 * Mutable per-app limit configuration: a time limit, a round limit, a limit type, several mode
 * integers, the package and a date string. AppLimit reads the package, round limit, limit type and
 * time limit from it. The other values only pass through getters and setters.
 */
package applimit;

public final class AppLimitSetting {
    private long timeLimit;
    private int roundLimit;
    private int workingDays;
    private int limitType;
    private int method;
    private int alarmMode;
    private String appPackage;
    private String limitOnceDate;


    /**
     * timeLimit starts at -1, so a setting built without setTimeLimit reports -1 rather than 0.
     * The other numeric fields start at 0 and the strings at null.
     */
    public AppLimitSetting() {
        super();
        this.timeLimit = -1L;
    }

    public final int getAlarmMode() {
        return this.alarmMode;
    }

    public final String getAppPackage() {
        return this.appPackage;
    }

    public final String getLimitOnceDate() {
        return this.limitOnceDate;
    }

    public final int getLimitType() {
        return this.limitType;
    }

    public final int getMethod() {
        return this.method;
    }

    public final int getRoundLimit() {
        return this.roundLimit;
    }

    public final long getTimeLimit() {
        return this.timeLimit;
    }

    public final int getWorkingDays() {
        return this.workingDays;
    }

    public final void setAlarmMode(int alarmMode) {
        this.alarmMode = alarmMode;
    }

    public final void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public final void setLimitOnceDate(String limitOnceDate) {
        this.limitOnceDate = limitOnceDate;
    }

    public final void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public final void setMethod(int method) {
        this.method = method;
    }

    public final void setRoundLimit(int roundLimit) {
        this.roundLimit = roundLimit;
    }

    public final void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public final void setWorkingDays(int workingDays) {
        this.workingDays = workingDays;
    }


    @Override
    public String toString() {
        return "AppLimitSetting{timeLimit=" + this.timeLimit + ", roundLimit=" + this.roundLimit + ", workingDays=" + this.workingDays + ", limitType=" + this.limitType + ", method=" + this.method + ", alarmMode=" + this.alarmMode + ", appPackage='" + this.appPackage + "', limitOnceDate='" + this.limitOnceDate + "'}";
    }
}
