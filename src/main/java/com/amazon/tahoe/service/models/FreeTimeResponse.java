package com.amazon.tahoe.service.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * VO base class for all result classes. All specific success responses should extend this class.
 *
 * <p>This class is marshalled (converted into bytes) using IPC. All values initialized in this class will be overwritten when
 * marshalled using IPC and unmarshalled on the other side.
 * */
public class FreeTimeResponse implements Parcelable {

    /**
     * Always builds a plain FreeTimeResponse. Subclasses need their own CREATOR to keep their
     * extra fields.
     */
    public static final Parcelable.Creator<FreeTimeResponse> CREATOR = new Parcelable.Creator<FreeTimeResponse>() {
        @Override
        public final FreeTimeResponse createFromParcel(final Parcel parcel) {
            return new FreeTimeResponse(parcel);
        }

        @Override
        public final FreeTimeResponse[] newArray(final int size) {
            return new FreeTimeResponse[size];
        }
    };

    private boolean mSuccess;

    private String mMessage;

    /**
     * Defaults to success with no message.
     */
    protected FreeTimeResponse() {
        this(true, null);
    }

    public FreeTimeResponse(final boolean success, final String message) {
        mSuccess = success;
        mMessage = message;
    }

    public FreeTimeResponse(final Parcel parcel) {
        // Only exactly 1 reads as success. writeToParcel writes 1 or 0.
        mSuccess = parcel.readInt() == 1;
        mMessage = parcel.readString();
    }

    public final String getMessage() {
        return mMessage;
    }

    public final boolean succeeded() {
        return mSuccess;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(mSuccess ? 1 : 0);
        parcel.writeString(mMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "FreeTimeResponse mSuccess=%s, mMessage=%s", mSuccess, mMessage);
    }
}
