/*
 * Parcelable wrapper around the platform OplusLongshotViewInfo. It can be built empty through the
 * no-argument constructor or read from a parcel. Writing and describeContents delegate to the
 * wrapped object, so the serialized form is the platform's.
 */
package com.heytap.addon.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

public class OplusLongshotViewInfo implements Parcelable {

    public final int describeContents() {
        return this.oplusInfo.describeContents();
    }

    private com.oplus.screenshot.OplusLongshotViewInfo oplusInfo;

    /**
     * Creates an empty platform info object, so writeToParcel works even on a freshly built
     * instance.
     */
    public OplusLongshotViewInfo() {
        oplusInfo = new com.oplus.screenshot.OplusLongshotViewInfo();
    }

    public final void writeToParcel(Parcel parcel, int i) {
        this.oplusInfo.writeToParcel(parcel, i);
    }

    /**
     * Unparceling goes through the Parcel constructor, which lets the platform class read its own
     * fields.
     */
    public static final Parcelable.Creator<OplusLongshotViewInfo> CREATOR = new Parcelable.Creator() {

        public final Object createFromParcel(Parcel parcel) {
            return new OplusLongshotViewInfo(parcel);
        }

        public final Object[] newArray(int i) {
            return new OplusLongshotViewInfo[i];
        }

    };

    public OplusLongshotViewInfo(Parcel parcel) {
        oplusInfo = new com.oplus.screenshot.OplusLongshotViewInfo(parcel);
    }

}
