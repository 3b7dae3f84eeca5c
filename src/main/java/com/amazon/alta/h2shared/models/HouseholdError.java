/*
 * Lists household errors, each paired with the service code string it corresponds to, and sends
 * them across processes as their ordinal. UNKNOWN carries no code, so getCode returns null for it;
 * H2Response stores UNKNOWN whenever it is given a null error.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Enumeration of common errors that can be encountered by methods that mutate household data
 */
public enum HouseholdError implements Parcelable {

    // Custom code(s) to use if an unknown or non-H2Service error occurs
    UNKNOWN(null),
    NETWORK_ERROR("NETWORK_ERROR"),

    // HH1xxx - Unique codes for household creation and mutation
    UNSUPPORTED_CHARACTERS("HH1100"),
    MAXIMUM_CHILDREN_REACHED("HH1200"),
    MAXIMUM_ADULTS_REACHED("HH1210"),
    MAXIMUM_CHILDREN_REACHED_ON_MERGE("HH1220"),
    MAXIMUM_ADULTS_REACHED_ON_MERGE("HH1230"),
    DUPLICATE_CHILD_ADDED("HH1300"),
    DUPLICATE_CHILD_UPDATED("HH1310"),
    DUPLICATE_ADULT_ADDED("HH1320"),
    INVALID_CUSTOMER_ID("HH1400"),
    NULL_OR_EMPTY_HOUSEHOLD_ID("HH1500"),
    INVALID_HOUSEHOLD_ID("HH1510"),
    NULL_OR_EMPTY_CUSTOMER_ID("HH1520"),
    UNMATCHED_COR("HH1600"),
    UNMATCHED_PFM("HH1610"),
    FAILED_HOUSEHOLD_VELOCITY_CHECK("HH1710"),
    FAILED_VELOCITY_CHECK("HH1720");

    private final String mCode;

    HouseholdError(final String code) {
        this.mCode = code;
    }

    public final String getCode() {
        return this.mCode;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel out, final int flags) {
        // Only the ordinal is written, so inserting or reordering constants changes what an
        // in-flight parcel decodes to.
        out.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<HouseholdError> CREATOR
            = new Parcelable.Creator<HouseholdError>() {
        @Override
        public final HouseholdError createFromParcel(@NonNull final Parcel in) {
            // Indexes values() by the ordinal read back; an int outside that array's range throws
            // ArrayIndexOutOfBoundsException.
            return HouseholdError.values()[in.readInt()];
        }

        @Override
        public final HouseholdError[] newArray(final int size) {
            return new HouseholdError[size];
        }
    };
}
