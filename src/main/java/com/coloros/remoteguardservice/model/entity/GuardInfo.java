/*
 * Parcelable record for one observer (user id, admin flag, avatar, name, phone), plus two client
 * phone number fields and a guard start time. The fields are public, and the getters cover only
 * the observer fields and the admin flag. writeToParcel and the Parcel constructor share one fixed
 * field order, with the boolean stored as a byte. toString masks the ids and phone numbers through
 * Logger.mask. It reports the avatar only as null or not null.
 */
package com.coloros.remoteguardservice.model.entity;

import androidx.annotation.Keep;

import android.os.Parcel;
import android.os.Parcelable;

import app.apkinfo.Logger;

@Keep
public class GuardInfo implements Parcelable {
    public static final Creator<GuardInfo> CREATOR = new Creator<GuardInfo>() {

        @Override // android.os.Parcelable.Creator
        public GuardInfo createFromParcel(Parcel parcel) {
            return new GuardInfo(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public GuardInfo[] newArray(int size) {
            return new GuardInfo[size];
        }
    };
    public boolean isAdmin;
    @Deprecated
    public String clientPhoneNumber;
    public String clientPhoneNumberV2;
    public String guardStartDateTime;
    public String observerAvatar;
    public String observerName;
    public String observerPhone;
    public String observerUserId;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel stores no field names, so this read order must match writeToParcel one for one.
     */
    protected GuardInfo(Parcel parcel) {
        this.observerUserId = parcel.readString();
        // Any nonzero byte reads as true. writeToParcel only ever writes 1 or 0.
        this.isAdmin = parcel.readByte() != 0;
        this.observerAvatar = parcel.readString();
        this.observerName = parcel.readString();
        this.observerPhone = parcel.readString();
        this.clientPhoneNumber = parcel.readString();
        this.clientPhoneNumberV2 = parcel.readString();
        this.guardStartDateTime = parcel.readString();
    }

    public String getObserverAvatar() {
        return this.observerAvatar;
    }

    public String getObserverName() {
        return this.observerName;
    }

    public String getObserverPhone() {
        return this.observerPhone;
    }

    public String getObserverUserId() {
        return this.observerUserId;
    }

    public boolean isAdmin() {
        return this.isAdmin;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.observerUserId);
        parcel.writeByte(this.isAdmin ? (byte) 1 : 0);
        parcel.writeString(this.observerAvatar);
        parcel.writeString(this.observerName);
        parcel.writeString(this.observerPhone);
        parcel.writeString(this.clientPhoneNumber);
        parcel.writeString(this.clientPhoneNumberV2);
        parcel.writeString(this.guardStartDateTime);
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GuardInfo :");
        sb.append("observerUserId:" + Logger.mask(this.observerUserId));
        sb.append(", isAdmin:" + this.isAdmin);
        // Only whether the avatar is null is logged, never its value.
        sb.append(", observerAvatar: is null?" + (this.observerAvatar == null));
        // observerName and guardStartDateTime are appended without masking.
        sb.append(", observerName:" + this.observerName);
        sb.append(", observerPhoneNumber:" + Logger.mask(this.observerPhone));
        sb.append(", clientPhoneNumber:" + Logger.mask(this.clientPhoneNumber));
        sb.append(", clientPhoneNumberV2:" + Logger.mask(this.clientPhoneNumberV2));
        sb.append(", guardStartDateTime:" + this.guardStartDateTime);
        return sb.toString();
    }
}
