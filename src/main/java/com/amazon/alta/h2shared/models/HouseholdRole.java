/*
 * Household roles, each carrying an adult flag, that cross process boundaries as their ordinal.
 * CREATOR reverses writeToParcel by indexing values().
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * The role of a member in the household. Declaration order is the sort order of EnumComparator.
 */
public enum HouseholdRole implements Parcelable {
    ADULT(true),
    CHILD(false),
    /**
     * An adult who has been invited but has not yet joined; identified by a pending id.
     */
    PENDING_ADULT(true);

    /**
     * Set for each constant in its declaration, so PENDING_ADULT counts as an adult just as ADULT
     * does.
     */
    private final boolean mAdult;

    HouseholdRole(final boolean adult) {
        mAdult = adult;
    }

    /**
     * @return true for the adult roles; every other role is a child
     */
    public final boolean isAdult() {
        return mAdult;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel out, final int flags) {
        // Parcelled by position, as HouseholdError is: new values go at the end.
        out.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<HouseholdRole> CREATOR
            = new Parcelable.Creator<HouseholdRole>() {
        @Override
        public final HouseholdRole createFromParcel(@NonNull final Parcel in) {
            // Reads the ordinal back: 0 is ADULT, 1 is CHILD and 2 is PENDING_ADULT, while any
            // other int throws ArrayIndexOutOfBoundsException. Moving a constant would change both
            // the role a parcel decodes to and where that role sorts under EnumComparator.
            return HouseholdRole.values()[in.readInt()];
        }

        @Override
        public final HouseholdRole[] newArray(final int size) {
            return new HouseholdRole[size];
        }
    };
}
