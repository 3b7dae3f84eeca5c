/*
 * An H2Response that carries at most one AmazonUser. failure builds a failed response with an
 * UNKNOWN error code and logs it at error level. Both setFailed overloads end up clearing the
 * user, so a failed response never carries one. In a Parcel, the user comes after the base fields,
 * written as a Parcelable.
 */
package com.amazon.alta.h2shared.aidl.getuser;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdError;

public final class UserResponse extends H2Response {

    private AmazonUser mUser;

    protected UserResponse() {
        // Defaults to success with no message, error code UNKNOWN and no user.
        this(true, null, HouseholdError.UNKNOWN);
    }

    private UserResponse(final boolean success, String message, HouseholdError code) {
        super(success, message, code);
        mUser = null;
    }

    private UserResponse(final Parcel source) {
        super(source);
        mUser = source.readParcelable(AmazonUser.class.getClassLoader());
    }

    /**
     * The tag only selects the log tag; the error code is always UNKNOWN here.
     */
    public static UserResponse failure(final String tag, String message) {
        HouseholdError code = HouseholdError.UNKNOWN;
        Log.e(tag, "UserResponse error (code=" + code + ", message=" + message + ")");
        return new UserResponse(false, message, code);
    }

    @Override
    public final void setFailed(String message) {
        // Routes through the two-argument overload so that the user is cleared on this path too.
        setFailed(message, HouseholdError.UNKNOWN);
    }

    @Override
    public final void setFailed(final String failureMsg, final HouseholdError code) {
        // The user is dropped before the base class records the failure, so getUser returns null
        // after any setFailed call.
        mUser = null;
        super.setFailed(failureMsg, code);
    }

    public final void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable accepts null and readParcelable then returns null, so a response without
        // a user still round-trips.
        dest.writeParcelable(mUser, flags);
    }

    public final AmazonUser getUser() {
        return mUser;
    }

    public static final Parcelable.Creator<UserResponse> CREATOR = new Parcelable.Creator<UserResponse>() {
        public final UserResponse createFromParcel(final Parcel in) {
            return new UserResponse(in);
        }

        public final UserResponse[] newArray(final int size) {
            return new UserResponse[size];
        }
    };
}
