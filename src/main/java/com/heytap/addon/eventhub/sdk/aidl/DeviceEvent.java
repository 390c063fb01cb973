/*
 * Parcelable wrapper around the platform DeviceEvent. Reading builds the platform object from the
 * parcel and writing delegates to it, so the wire format is exactly the platform's.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceEvent implements Parcelable {
    com.oplus.eventhub.sdk.aidl.DeviceEvent mDeviceEvent;

    /**
     * Returns a fixed 0 instead of asking the wrapped event.
     */
    public final int describeContents() {
        return 0;
    }

    public DeviceEvent(Parcel parcel) {
        this.mDeviceEvent = new com.oplus.eventhub.sdk.aidl.DeviceEvent(parcel);
    }

    public final void writeToParcel(Parcel parcel, int i) {
        this.mDeviceEvent.writeToParcel(parcel, i);
    }

    /**
     * The raw Creator rebuilds events through the parcel constructor. newArray returns a typed
     * DeviceEvent array of the requested length.
     */
    public static final Parcelable.Creator<DeviceEvent> CREATOR = new Parcelable.Creator() {

        public final Object createFromParcel(Parcel parcel) {
            return new DeviceEvent(parcel);
        }

        public final Object[] newArray(int i) {
            return new DeviceEvent[i];
        }

    };
}
