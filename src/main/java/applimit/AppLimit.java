/*
 * Joins an app's limit setting, its usage record and any granted delay into one view and answers
 * the limit questions from whichever of the three are present. Any of the three may be null. Each
 * getter then falls back to zero, or to null for the package name. Round and time totals add the
 * delay's extra allowance on top of the setting, and the setting's limit type is handed to the
 * delay's calculations.
 */
package applimit;

public final class AppLimit {

    private AppLimitDelay delay;
    private AppLimitRecord record;
    private AppLimitSetting setting;
    public final AppLimitDelay getDelay() {
        return this.delay;
    }

    public final AppLimitRecord getRecord() {
        return this.record;
    }

    public final AppLimitSetting getSetting() {
        return this.setting;
    }

    /**
     * Takes the package from the setting first, then the record, then the delay. The first
     * non-null part decides even when its own package is null, and the result is null only when
     * all three parts are missing.
     */
    public final String getPkgName() {
        AppLimitSetting currentSetting = this.setting;
        String pkgName;
        if (currentSetting != null) {
            pkgName = currentSetting.getAppPackage();
        } else {
            AppLimitRecord currentRecord = this.record;
            if (currentRecord != null) {
                pkgName = currentRecord.getAppPackage();
            } else {
                AppLimitDelay currentDelay = this.delay;
                pkgName = currentDelay != null ? currentDelay.getPackageName() : null;
            }
        }

        return pkgName;
    }

    /**
     * Adds the delay's extra rounds to the setting's round limit. For example, a round limit of 3
     * with a delay whose ignore type is 4 gives 3 + 10000 = 10003. With no setting, only the
     * delay's rounds are returned, and limit type 0 is passed.
     */
    public final int getTotalRounds() {
        AppLimitSetting it = this.setting;
        int totalRounds;
        int limitType;
        if (it != null) {
            totalRounds = it.getRoundLimit();
            limitType = it.getLimitType();
        } else {
            totalRounds = 0;
            limitType = 0;
        }

        AppLimitDelay currentDelay = this.delay;
        if (currentDelay != null) {
            totalRounds += currentDelay.getDelayRoundsCalculated(limitType);
        }

        return totalRounds;
    }

    public final int getUsedRounds() {
        AppLimitRecord currentRecord = this.record;
        int usedRounds;
        if (currentRecord != null) {
            usedRounds = currentRecord.getRoundUsed();
        } else {
            usedRounds = 0;
        }

        return usedRounds;
    }

    /**
     * Returns zero when there is no delay. Otherwise the delay converts its own data to
     * milliseconds, and limit type 0 is passed when no setting is present.
     */
    public final long getDelayTime() {
        long delayTime = 0L;
        AppLimitDelay currentDelay = this.delay;
        if (currentDelay != null) {
            AppLimitSetting currentSetting = this.setting;
            int limitType = 0;
            if (currentSetting != null) {
                limitType = currentSetting.getLimitType();
            }

            delayTime = currentDelay.getDelayTimeCalculated(limitType);
        }

        return delayTime;
    }

    /**
     * Reports 0 when no setting exists, whereas a setting whose limit was never assigned reports
     * -1, so callers see different values for these two cases.
     */
    public final long getTimeLimit() {
        long timeLimit = 0L;
        AppLimitSetting currentSetting = this.setting;
        if (currentSetting != null) {
            timeLimit = currentSetting.getTimeLimit();
        }

        return timeLimit;
    }

    public final long getTimeUsed() {
        long timeUsed = 0L;
        AppLimitRecord currentRecord = this.record;
        if (currentRecord != null) {
            timeUsed = currentRecord.getTimeUsed();
        }

        return timeUsed;
    }

    public final void setDelay(AppLimitDelay delay) {
        this.delay = delay;
    }

    public final void setRecord(AppLimitRecord record) {
        this.record = record;
    }

    public final void setSetting(AppLimitSetting setting) {
        this.setting = setting;
    }


    @Override
    public String toString() {
        return "AppLimit{appLimitSetting=" + this.setting + ", appLimitRecord=" + this.record + ", appLimitDelay=" + this.delay + "}";
    }
}
