package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Information as derived from a response object, though the object itself is not transported
 */
public class H2Response implements Parcelable {

    private boolean mSuccess;
    private String mMessage;
    private HouseholdError mErrorCode;

    public H2Response() {
        // The default response is a success; UNKNOWN stands for the absence of a specific error
        // code.
        this(true, null, HouseholdError.UNKNOWN);
    }

    public H2Response(final boolean success,
                      @Nullable final String message,
                      @Nullable final HouseholdError errorCode) {
        this.mSuccess = success;
        this.mMessage = message;
        // A null error code is replaced by UNKNOWN in this constructor.
        this.mErrorCode = (errorCode != null) ? errorCode : HouseholdError.UNKNOWN;
    }

    public H2Response(@NonNull final Parcel in) {
        final int success = in.readInt();
        // Only 1 reads as success, matching the 1 or 0 written by writeToParcel.
        this.mSuccess = (success == 1);
        this.mMessage = in.readString();
        // A null error code read from the parcel becomes UNKNOWN, as in the main constructor.
        HouseholdError errorCode = in.readParcelable(getClass().getClassLoader());
        if (errorCode == null) {
            errorCode = HouseholdError.UNKNOWN;
        }
        this.mErrorCode = errorCode;
    }

    /**
     * Utility method to return a failure with a log and without an error code
     */
    @NonNull
    public static H2Response failure(final String tag, final String message) {
        final HouseholdError code = HouseholdError.UNKNOWN;
        // Logs at error level under the caller's tag, so the failure appears with the caller's
        // other messages.
        Log.e(tag, "H2Response error (code=" + code + ", message=" + message + ")");
        return new H2Response(false, message, code);
    }

    /**
     * Set a response as failed, without an errorCode
     *
     * @param message error message when response failed.
     */
    public void setFailed(@Nullable final String message) {
        // Failures without a specific code still carry UNKNOWN rather than null.
        setFailed(message, HouseholdError.UNKNOWN);
    }

    /**
     * Set a response as failed, with errorCode
     *
     * @param message   error message when response failed.
     * @param errorCode error code when response failed
     */
    public void setFailed(@Nullable final String message,
                          @Nullable final HouseholdError errorCode) {
        this.mSuccess = false;
        this.mMessage = message;
        // A null error code is stored as UNKNOWN, as in the constructor.
        this.mErrorCode = (errorCode != null) ? errorCode : HouseholdError.UNKNOWN;
    }

    public final String getMessage() {
        return this.mMessage;
    }

    public final HouseholdError getErrorCode() {
        return this.mErrorCode;
    }

    public final boolean succeeded() {
        return this.mSuccess;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel out, final int flags) {
        // The boolean travels as 1 or 0; fields go in the order success, message, error code, as
        // the Parcel constructor reads them.
        out.writeInt((this.mSuccess) ? 1 : 0);
        out.writeString(this.mMessage);
        out.writeParcelable(this.mErrorCode, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<H2Response> CREATOR
            = new Parcelable.Creator<H2Response>() {
        @Override
        public final H2Response createFromParcel(@NonNull final Parcel in) {
            return new H2Response(in);
        }

        @Override
        public final H2Response[] newArray(final int size) {
            return new H2Response[size];
        }
    };

    @Override
    public String toString() {
        return String.format(Locale.US,
                "H2Response (mSuccess=%s, mMessage=%s, mErrorCode=%s)",
                this.mSuccess, this.mMessage, this.mErrorCode);
    }
}
