/*
 * A Parcelable gender whose wire form is the constant's ordinal. writeToParcel writes it, and
 * CREATOR turns it back into a constant.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * The gender of a household member.
 */
public enum Gender implements Parcelable {
    MALE,
    FEMALE;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel out, final int flags) {
        // Parcelled by position, as HouseholdError is: new values go at the end.
        out.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<Gender> CREATOR
            = new Parcelable.Creator<Gender>() {
        @Override
        public final Gender createFromParcel(@NonNull final Parcel in) {
            // Indexes values() with the int that was read: 0 gives MALE and 1 gives FEMALE, while
            // any other int throws ArrayIndexOutOfBoundsException. Reordering the constants would
            // change what existing parcels decode to.
            return Gender.values()[in.readInt()];
        }

        @Override
        public final Gender[] newArray(final int size) {
            return new Gender[size];
        }
    };
}
