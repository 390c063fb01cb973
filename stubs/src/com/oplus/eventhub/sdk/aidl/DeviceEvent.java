// Stand-in for the OEM framework parcelable com.oplus.eventhub.sdk.aidl.DeviceEvent (an event the
// event hub delivers: its type and its data).
package com.oplus.eventhub.sdk.aidl;

import android.os.Bundle;
import android.os.Parcel;

public class DeviceEvent {
    public int eventType;
    public Bundle extras;

    public DeviceEvent(Parcel parcel) {
        eventType = parcel.readInt();
        extras = parcel.readBundle(DeviceEvent.class.getClassLoader());
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(eventType);
        parcel.writeBundle(extras);
    }
}
