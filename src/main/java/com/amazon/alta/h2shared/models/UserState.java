/*
 * A two-state Parcelable telling whether a member's profile is on this device. It is parcelled as
 * its ordinal and rebuilt by indexing values().
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Where a household member's profile is: kept only in the cloud, or present on this device.
 */
public enum UserState implements Parcelable {
    /**
     * The member belongs to the household but has no profile on this device.
     */
    CLOUD,
    /**
     * The member has a profile on this device.
     */
    DEVICE;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel out, final int flags) {
        // Parcelled by position, as HouseholdError is: new values go at the end.
        out.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<UserState> CREATOR
            = new Parcelable.Creator<UserState>() {
        @Override
        public final UserState createFromParcel(@NonNull final Parcel in) {
            // Decodes 0 as CLOUD and 1 as DEVICE by indexing values(). Any other int throws
            // ArrayIndexOutOfBoundsException, and adding a constant before DEVICE would change
            // what older parcels mean.
            return UserState.values()[in.readInt()];
        }

        @Override
        public final UserState[] newArray(final int size) {
            return new UserState[size];
        }
    };
}
