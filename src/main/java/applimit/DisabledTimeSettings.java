/*
 * Describes a recurring disabled period: a weekday bitmask, start and end times within the day, a
 * method code and a list of whitelisted packages. isNoDaySelected tests the mask against each
 * weekday bit from TimeUtils, and clearWhiteListPackages resets the whitelist. readRealValue
 * starts false and can only be raised, through markReadRealValue.
 */
package applimit;

import java.util.ArrayList;

import app.cache.TimeUtils;

public final class DisabledTimeSettings {
    int daysOfWeek;
    long timeStartOfDay;
    long timeEndOfDay;
    int method;
    /**
     * Null on a fresh instance, so getWhiteListPackages can return null. clearWhiteListPackages is
     * the only method here that assigns it. The list is raw-typed; WhiteListPackage is the nested
     * entry type.
     */
    ArrayList whiteListPackages;
    boolean readRealValue;

    public final int getDaysOfWeek() {
        return this.daysOfWeek;
    }

    public final int getMethod() {
        return this.method;
    }

    public final long getTimeEndOfDay() {
        return this.timeEndOfDay;
    }

    public final long getTimeStartOfDay() {
        return this.timeStartOfDay;
    }

    public final ArrayList getWhiteListPackages() {
        return this.whiteListPackages;
    }

    /**
     * Empties the old list before replacing it. A list obtained earlier from getWhiteListPackages
     * is therefore cleared too and is no longer the one this object holds.
     */
    public final void clearWhiteListPackages() {
        ArrayList packages = this.whiteListPackages;
        if (packages != null) {
            packages.clear();
        }

        this.whiteListPackages = new ArrayList();
    }

    /**
     * Checks weekdays 1 through 7 against the mask, returning false at the first set bit. Bits
     * outside those seven do not count, so a mask holding only such bits still reports no day
     * selected.
     */
    public final boolean isNoDaySelected() {
        for (int day = 1; day <= 7; ++day) {
            if ((this.daysOfWeek & TimeUtils.weekDayToBit(day)) != 0) {
                return false;
            }
        }

        return true;
    }

    public final boolean isReadRealValue() {
        return this.readRealValue;
    }

    public final void setDaysOfWeek(int daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public final void setMethod(int method) {
        this.method = method;
    }

    public final void markReadRealValue() {
        this.readRealValue = true;
    }

    public final void setTimeEndOfDay(long timeEndOfDay) {
        this.timeEndOfDay = timeEndOfDay;
    }

    public final void setTimeStartOfDay(long timeStartOfDay) {
        this.timeStartOfDay = timeStartOfDay;
    }


    @Override
    public String toString() {
        return "DisabledTimeSettings{daysOfWeek=" + this.daysOfWeek + ", timeStartOfDay=" + this.timeStartOfDay + ", timeEndOfDay=" + this.timeEndOfDay + ", method=" + this.method + ", whiteListPackages=" + this.whiteListPackages + ", readRealValue=" + this.readRealValue + "}";
    }

    public DisabledTimeSettings() {
        super();
        this.readRealValue = false;
    }

    /**
     * Whitelist entry holding a package name and an immutable flag stored as an int; only the
     * package name has a getter.
     */
    public static final class WhiteListPackage {
        String packageName;
        int immutable;

        public final String getPackageName() {
            return this.packageName;
        }

        public final void setImmutable(int immutable) {
            this.immutable = immutable;
        }

        public final void setPackageName(String packageName) {
            this.packageName = packageName;
        }


        @Override
        public String toString() {
            return "WhiteListPackage{packageName='" + this.packageName + "', immutable=" + this.immutable + "}";
        }
    }
}
