/*
 * Holds the code, user message and description of a failed call's error, and carries them through
 * a Parcel. Gson fills the three fields from "code", "user_message" and "description".
 * writeToParcel writes them as int, string, string. CREATOR rebuilds an Error through the Parcel
 * constructor, which reads them back in that same order.
 */
package com.lormedor.common.retrofit.data.go;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The error body of a failed v4 call (inside RBError). Code 4 (ErrorKt.RB_ERROR_CODE_INVALID_USER)
 * means the session is no longer valid.
 */
public class Error implements Parcelable {
    @SerializedName("code")
    private int errorCode;

    @SerializedName("user_message")
    private String userMessage;

    @SerializedName("description")
    private String description;

    public Error(int errorCode, String userMessage, String description) {
        this.errorCode = errorCode;
        this.userMessage = userMessage;
        this.description = description;
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping the two string reads would put the
     * description into userMessage.
     */
    protected Error(Parcel in) {
        errorCode = in.readInt();
        userMessage = in.readString();
        description = in.readString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(userMessage);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
