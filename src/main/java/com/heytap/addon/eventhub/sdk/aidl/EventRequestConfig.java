/*
 * Parcelable wrapper around the platform EventRequestConfig. Creation from a parcel, writing and
 * describeContents all delegate to the wrapped platform object, so the parcel layout is defined by
 * the platform class.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class EventRequestConfig implements Parcelable {

    public EventRequestConfig(Parcel parcel) {
        oplusConfig = new com.oplus.eventhub.sdk.aidl.EventRequestConfig(parcel);

    }

    public final int describeContents() {
        return oplusConfig.describeContents();
    }

    /**
     * Set only by the parcel constructor, the sole constructor here. Every other method
     * dereferences it.
     */
    private com.oplus.eventhub.sdk.aidl.EventRequestConfig oplusConfig;

    public final void writeToParcel(Parcel parcel, int i) {
        oplusConfig.writeToParcel(parcel, i);
    }

    public static final Parcelable.Creator<EventRequestConfig> CREATOR = new Parcelable.Creator() {

        public final Object createFromParcel(Parcel parcel) {
            return new EventRequestConfig(parcel);
        }

        public final Object[] newArray(int i) {
            return new EventRequestConfig[i];
        }

    };
}
