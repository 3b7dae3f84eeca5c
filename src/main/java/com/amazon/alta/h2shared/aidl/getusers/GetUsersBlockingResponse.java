/*
 * Adds a dirty flag to the household-member list, written as one byte after everything the base
 * class writes. The Parcel constructor reads it last to match that order.
 */
package com.amazon.alta.h2shared.aidl.getusers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wrapper class used by the IPC framework to return a list of Alta user
 * to the caller.
 */
public class GetUsersBlockingResponse extends AbstractGetUsersResponse {

    /**
     * False unless it is read as a nonzero byte from a Parcel.
     */
    private boolean mIsDirty;

    public GetUsersBlockingResponse() {
        super();
    }

    private GetUsersBlockingResponse(final Parcel readIn) {
        super(readIn);
        // Any nonzero byte counts as true. This must be read after super(readIn), mirroring the
        // write order.
        mIsDirty = readIn.readByte() != 0;
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // Encoded as 1 for true and 0 for false.
        dest.writeByte((byte) (mIsDirty ? 1 : 0));
    }

    public static final Parcelable.Creator<GetUsersBlockingResponse> CREATOR =
            new Parcelable.Creator<GetUsersBlockingResponse>() {
        public GetUsersBlockingResponse createFromParcel(final Parcel in) {
            return new GetUsersBlockingResponse(in);
        }

        public GetUsersBlockingResponse[] newArray(final int size) {
            return new GetUsersBlockingResponse[size];
        }
    };
}
