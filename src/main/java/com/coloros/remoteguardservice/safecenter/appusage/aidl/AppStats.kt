/*
 * Holds one app usage record (package, time used, begin and end times, bucket type and times) and
 * carries it across a Parcel. The write order in writeToParcel must match the read order in the
 * Parcel constructor, and CREATOR rebuilds instances through that constructor. equals and hashCode
 * look only at packageName, bucketType and bucketTime, so records that differ only in their times
 * compare equal.
 */
package com.coloros.remoteguardservice.safecenter.appusage.aidl

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import android.text.TextUtils
import java.util.Objects

class AppStats : Parcelable{
    var packageName : String? = ""
    var totalTimeUsed : Long = 0
    var beginTime : Long = 0
    var endTime : Long = 0
    /**
     * Defaults to 1 rather than 0 for an object built with the no-argument constructor.
     */
    var bucketType : Int = 1
    var transformTime : Long = 0
    var bucketTime : Long = 0

    constructor()

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AppStats) {
            return false
        }
        val stats = other
        // TextUtils.equals counts two null package names as equal, so records with null names and
        // the same bucket match.
        return bucketType == stats.bucketType &&
                bucketTime == stats.bucketTime &&
                TextUtils.equals(packageName, stats.packageName)
    }

    override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, so equal records always get equal
        // hash codes.
        return Objects.hash(packageName, bucketType, bucketTime);
    }

    override fun toString(): String {
        return "AppStats{" +
                "packageName='" + packageName + '\'' +
                ", totalTimeUsed=" + totalTimeUsed +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", bucketType=" + bucketType +
                ", transformTime=" + transformTime +
                ", bucketTime=" + bucketTime +
                '}'
    }

    /**
     * Seven values go out in a fixed order: string, long, long, long, int, long, long. Adding,
     * removing or reordering a field here without the same change in the Parcel constructor shifts
     * every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageName)
        parcel.writeLong(totalTimeUsed)
        parcel.writeLong(beginTime)
        parcel.writeLong(endTime)
        parcel.writeInt(bucketType)
        parcel.writeLong(transformTime)
        parcel.writeLong(bucketTime)
    }

    protected constructor(`in`: Parcel) {
        packageName = `in`.readString()
        totalTimeUsed = `in`.readLong()
        beginTime = `in`.readLong()
        endTime = `in`.readLong()
        bucketType = `in`.readInt()
        transformTime = `in`.readLong()
        bucketTime = `in`.readLong()
    }

    companion object {
        @JvmField
        val CREATOR: Creator<AppStats> = object : Creator<AppStats> {
            override fun createFromParcel(parcel: Parcel): AppStats {
                return AppStats(parcel)
            }

            override fun newArray(size: Int): Array<AppStats?> {
                // The array starts with every slot null for the caller to fill.
                return arrayOfNulls(size)
            }
        }
    }
}
