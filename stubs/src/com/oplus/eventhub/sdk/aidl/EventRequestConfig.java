// Stand-in for the OEM framework parcelable com.oplus.eventhub.sdk.aidl.EventRequestConfig (the
// event types a client asks the event hub for).
package com.oplus.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class EventRequestConfig implements Parcelable {
    public int[] eventTypes;

    public EventRequestConfig(Parcel parcel) {
        eventTypes = parcel.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeIntArray(eventTypes);
    }
}
