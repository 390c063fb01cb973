/*
 * Generic response envelope whose data, code, msg and traceId are bound by Gson through the
 * SerializedName keys. httpCode is set separately through setHttpCode. A response counts as
 * successful only when both the business code and httpCode are 0. The Parcelable form carries only
 * code, message and traceId. After a parcel round trip, data is null and httpCode is back to 0.
 */
package com.coloros.remoteguardservice.melrelio.network.bean;

import androidx.annotation.Keep;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@Keep
public final class BaseResponse<T> implements Parcelable {
    /**
     * createFromParcel goes through the protected Parcel constructor. That constructor must read
     * fields in the same order writeToParcel writes them.
     */
    public static final Creator<BaseResponse> CREATOR = new Creator() {

        public final BaseResponse createFromParcel(Parcel parcel) {
            return new BaseResponse(parcel);
        }

        public final BaseResponse[] newArray(int size) {
            return new BaseResponse[size];
        }
    };
    @SerializedName("data")
    private T data;
    @SerializedName("code")
    private int code;
    /**
     * 0 means no HTTP failure. Any other value makes isHttpFailure true and isSuccessful false.
     */
    private int httpCode = 0;
    @SerializedName("msg")
    private String message;
    @SerializedName("traceId")
    private String traceId = "";

    public BaseResponse() {}

    public final int describeContents() {
        return 0;
    }

    public final int getCode() {
        return this.code;
    }

    public final T getData() {
        return this.data;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getTraceId() {
        return this.traceId;
    }

    public final boolean isHttpFailure() {
        return this.httpCode != 0;
    }

    public final boolean isSuccessful() {
        // Example: code 0 with httpCode 404 gives false, and code 5 with httpCode 0 also gives
        // false.
        return this.code == 0 && this.httpCode == 0;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setData(T data) {
        this.data = data;
    }

    public final void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BaseResponse: {result=");
        sb.append(this.code);
        sb.append(", message=");
        sb.append(this.message);
        sb.append(", traceId=");
        sb.append(this.traceId);
        sb.append(", data=");
        T data = this.data;
        // A null data appends the text "null".
        sb.append(data != null ? data.toString() : data);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Only three fields are written, in the order code, message, traceId. The Parcel constructor
     * reads them back in exactly that order.
     */
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.code);
        parcel.writeString(this.message);
        parcel.writeString(this.traceId);
    }

    protected BaseResponse(Parcel parcel) {
        this.code = parcel.readInt();
        this.message = parcel.readString();
        this.traceId = parcel.readString();
    }

    /**
     * Builds a response locally from a code and message. data stays null and httpCode stays 0.
     */
    public BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
