/*
 * Gson model of the server's reply envelope, also Parcelable. A status of 1 means success; code,
 * message and responseTime describe the reply, and data carries the payload. The fail and success
 * factories build replies in memory for tests, stamping responseTime in seconds.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

public class ApiResponse implements Parcelable {

    @SerializedName("code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ResponseData data;
    @SerializedName("status")
    private int status;
    @SerializedName("responseTime")
    private long responseTime;

    /**
     * Gson can create instances through this private constructor; fields missing from the JSON
     * keep their defaults, so a missing status reads as 0 and isSuccess is false.
     */
    private ApiResponse() {

    }

    protected ApiResponse(Parcel in) {
        // Reads in the order writeToParcel writes, so the two must change together.
        status = in.readInt();
        message = in.readString();
        errorCode = in.readInt();
        responseTime = in.readLong();
        data = in.readParcelable(ResponseData.class.getClassLoader());
    }

    @VisibleForTesting
    public static ApiResponse fail(String message, int errorCode) {
        ApiResponse response = new ApiResponse();
        response.status = 0;
        response.message = message;
        response.errorCode = errorCode;
        // Whole seconds since the epoch; the integer division drops the milliseconds.
        response.responseTime = System.currentTimeMillis() / 1000;
        return response;
    }

    @VisibleForTesting
    public static ApiResponse success(ResponseData data) {
        ApiResponse response = new ApiResponse();
        response.status = 1;
        // A success reply has no message and error code 0.
        response.responseTime = System.currentTimeMillis() / 1000;
        response.data = data;
        return response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ResponseData getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", errorCode=" + errorCode +
                ", responseTime=" + responseTime +
                ", data=" + data +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeInt(errorCode);
        dest.writeLong(responseTime);
        // data may be null; the parcel then records null and the reading constructor gets null
        // back.
        dest.writeParcelable(data, flags);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Creator<ApiResponse> CREATOR = new Creator<ApiResponse>() {
        @Override
        public ApiResponse createFromParcel(Parcel source) {
            return new ApiResponse(source);
        }

        @Override
        public ApiResponse[] newArray(int size) {
            return new ApiResponse[size];
        }
    };
}
