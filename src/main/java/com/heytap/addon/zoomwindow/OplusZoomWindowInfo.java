/*
 * Plain parcelable value holder describing a zoom window. writeToParcel and the CREATOR must keep
 * the same field order: bounds, windowMode, visible, packageName, activityName, displayId, taskId,
 * resizable, title, state, orientation, extras. packageName comes before activityName on the wire
 * even though it is declared after it, and reordering either side shifts every later read.
 * Booleans travel as single bytes.
 */
package com.heytap.addon.zoomwindow;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class OplusZoomWindowInfo implements Parcelable {

    public Rect bounds;

    public int windowMode;

    public boolean visible;

    public String activityName;

    public String packageName;

    public int displayId;

    public int taskId;

    public boolean resizable;

    /**
     * TargetApi only affects lint checks. These four fields are written and read on every API
     * level.
     */
    @TargetApi(Build.VERSION_CODES.R)
    public String title;

    @TargetApi(Build.VERSION_CODES.R)
    public int state;

    @TargetApi(Build.VERSION_CODES.R)
    public int orientation;

    @TargetApi(Build.VERSION_CODES.R)
    public Bundle extras;

    public OplusZoomWindowInfo() {
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * The order here must match createFromParcel exactly, because Parcel carries no field names.
     */
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.bounds, i);
        parcel.writeInt(this.windowMode);
        // A true flag is written as byte 1 and false as 0. The reader treats any nonzero byte as
        // true.
        parcel.writeByte(this.visible ? (byte) 1 : 0);
        parcel.writeString(this.packageName);
        parcel.writeString(this.activityName);
        parcel.writeInt(this.displayId);
        parcel.writeInt(this.taskId);
        parcel.writeByte(this.resizable ? (byte) 1 : 0);
        parcel.writeString(this.title);
        parcel.writeInt(this.state);
        parcel.writeInt(this.orientation);
        // A null extras Bundle is allowed here, and readBundle on the other side reads it back as
        // null.
        parcel.writeBundle(this.extras);
    }

    /**
     * The int argument is ignored. The CREATOR uses this constructor to get an empty instance that
     * it then fills field by field.
     */
    public OplusZoomWindowInfo(int i) {
    }

    public static final Parcelable.Creator<OplusZoomWindowInfo> CREATOR = new Parcelable.Creator() {

        public final Object createFromParcel(Parcel parcel) {
            OplusZoomWindowInfo zoomWindowInfo = new OplusZoomWindowInfo(0);

            // The Rect class loader is supplied so readParcelable can instantiate the bounds. A
            // null written for bounds reads back as null.
            zoomWindowInfo.bounds = parcel.readParcelable(Rect.class.getClassLoader());
            zoomWindowInfo.windowMode = parcel.readInt();
            zoomWindowInfo.visible = parcel.readByte() != 0;
            zoomWindowInfo.packageName = parcel.readString();
            zoomWindowInfo.activityName = parcel.readString();
            zoomWindowInfo.displayId = parcel.readInt();
            zoomWindowInfo.taskId = parcel.readInt();
            zoomWindowInfo.resizable = parcel.readByte() != 0;
            zoomWindowInfo.title = parcel.readString();
            zoomWindowInfo.state = parcel.readInt();
            zoomWindowInfo.orientation = parcel.readInt();
            // readBundle is called without a class loader, so custom Parcelable values inside
            // extras are left for the caller to resolve.
            zoomWindowInfo.extras = parcel.readBundle();

            return zoomWindowInfo;
        }

        public final Object[] newArray(int i) {
            return new OplusZoomWindowInfo[i];
        }

    };

}
