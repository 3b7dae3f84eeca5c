/*
 * Three profile experiences, sent between processes as their ordinal and rebuilt by CREATOR.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * The experience a profile gets: the kids' one, the one for older children, or the standard one.
 */
public enum UserExperience implements Parcelable {
    KFT,
    TWEEN,
    STANDARD;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel out, final int flags) {
        // Parcelled by position, as HouseholdError is: new values go at the end.
        out.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<UserExperience> CREATOR
            = new Parcelable.Creator<UserExperience>() {
        @Override
        public final UserExperience createFromParcel(@NonNull final Parcel in) {
            // The int that was read picks from values(): 0 is KFT, 1 is TWEEN and 2 is STANDARD.
            // Any other int throws ArrayIndexOutOfBoundsException, so both ends must share this
            // declaration order.
            return UserExperience.values()[in.readInt()];
        }

        @Override
        public final UserExperience[] newArray(final int size) {
            return new UserExperience[size];
        }
    };
}
