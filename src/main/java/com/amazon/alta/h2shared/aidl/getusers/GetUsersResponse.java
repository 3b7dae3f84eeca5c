package com.amazon.alta.h2shared.aidl.getusers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wrapper class used by the IPC framework to return a list of Alta user
 * to the caller.
 */
public class GetUsersResponse extends AbstractGetUsersResponse {

    /**
     * Adds no fields of its own. It exists as a distinct concrete type with its own CREATOR for
     * IGetUsersIPCCallback.
     */
    public GetUsersResponse() {
        super();
    }

    private GetUsersResponse(final Parcel readIn) {
        super(readIn);
    }

    /**
     * Writes exactly what the superclass writes, so the parcel constructor only needs super.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<GetUsersResponse> CREATOR = new Parcelable.Creator<GetUsersResponse>() {
        public GetUsersResponse createFromParcel(final Parcel in) {
            return new GetUsersResponse(in);
        }

        public GetUsersResponse[] newArray(final int size) {
            return new GetUsersResponse[size];
        }
    };
}
