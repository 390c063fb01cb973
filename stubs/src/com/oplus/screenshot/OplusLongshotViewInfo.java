// Stand-in for the OEM framework parcelable com.oplus.screenshot.OplusLongshotViewInfo (a view's
// part in a long screenshot: whether it scrolls, and its bounds).
package com.oplus.screenshot;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class OplusLongshotViewInfo implements Parcelable {
    public boolean scrollable;
    public Rect bounds = new Rect();

    public OplusLongshotViewInfo() {
    }

    public OplusLongshotViewInfo(Parcel parcel) {
        scrollable = parcel.readInt() != 0;
        bounds.readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(scrollable ? 1 : 0);
        bounds.writeToParcel(parcel, flags);
    }
}
