/*
 * A Parcelable record of one app's usage-limit settings that is written back to the caller. It
 * holds round and prompt options, an activation hour and minute, and a map from day key to limit
 * value. The class keeps one invariant: once the last day entry is removed, setType is reset to 0.
 * writeToParcel and the Parcel constructor must read and write the fields in the same order, or
 * every field after the first mismatch is decoded wrongly.
 */
package com.coloros.remoteguardservice.module.appusage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用使用时长，回写的设置信息的封装类
 */
public class UploadUseSettingInfo implements Parcelable {
    /**
     * Sets only the package; other fields keep their defaults (opType 1, triggerPromptType 1,
     * everything else 0 or false, empty map).
     */
    public UploadUseSettingInfo(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * 包名
     */
    public String appPackage;
    /**
     * 是否支持轮次限制
     */
    public boolean supportRound;
    /**
     * 设置操作方式
     */
    public int opType = 1;
    /**
     * 当设置时长限制,设置时的类型
     */
    public int setType;
    /**
     * 当设置轮次限制时，设置时的类型
     */
    public int triggerPromptType = 1;
    /**
     * 轮次数量
     */
    public int roundNum;
    /**
     * 激活小时
     */
    public int activeHour;
    /**
     * 激活分钟
     */
    public int activeMinute;
    /**
     * dayHourMap	key："1", value: "1" ,key为具体星期或日期，value为设置的限制时间
     */
    public Map<Integer, Integer> mDayHourMap = new LinkedHashMap<>();

    /**
     * 移除日期与对应分钟的映射
     *
     * @param days 日期
     */
    public void removeDaysLimit(int days) {
        // The int is boxed to Integer, so it matches keys stored as Integer; removing an absent
        // key leaves the map unchanged.
        mDayHourMap.remove(days);
        // For example, with the map {1=60}, removing 1 empties it, so setType drops to 0 and no
        // day limit remains configured.
        if (mDayHourMap.isEmpty()) {
            setType = 0;
        }
    }

    @Override
    public String toString() {
        return "UploadUseSettingInfo{"
                + "appPackage='" + appPackage + '\''
                + ", supportRound=" + supportRound
                + ", opType=" + opType
                + ", setType=" + setType
                + ", triggerPromptType=" + triggerPromptType
                + ", roundNum=" + roundNum
                + ", activeHour=" + activeHour
                + ", activeMinute=" + activeMinute
                + ", mDayHourMap=" + mDayHourMap
                + '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appPackage);
        // Parcel has no boolean writer here, so the flag goes out as one byte, 1 or 0, and is read
        // back as "non-zero is true".
        dest.writeByte(this.supportRound ? (byte) 1 : (byte) 0);
        dest.writeInt(this.opType);
        dest.writeInt(this.setType);
        dest.writeInt(this.triggerPromptType);
        dest.writeInt(this.roundNum);
        dest.writeInt(this.activeHour);
        dest.writeInt(this.activeMinute);
        // Written last, so the constructor must also read it last.
        dest.writeMap(this.mDayHourMap);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    protected UploadUseSettingInfo(Parcel in) {
        this.appPackage = in.readString();
        this.supportRound = in.readByte() != 0;
        this.opType = in.readInt();
        this.setType = in.readInt();
        this.triggerPromptType = in.readInt();
        this.roundNum = in.readInt();
        this.activeHour = in.readInt();
        this.activeMinute = in.readInt();
        // Replaces the field initializer's map with the one decoded from the parcel.
        this.mDayHourMap = in.readHashMap(LinkedHashMap.class.getClassLoader());
    }

    /**
     * Required by Parcelable; the framework uses it to rebuild instances and arrays of this type
     * from a Parcel.
     */
    public static final Creator<UploadUseSettingInfo> CREATOR = new Creator<UploadUseSettingInfo>() {
        @Override
        public UploadUseSettingInfo createFromParcel(Parcel source) {
            return new UploadUseSettingInfo(source);
        }

        @Override
        public UploadUseSettingInfo[] newArray(int size) {
            return new UploadUseSettingInfo[size];
        }
    };
}
