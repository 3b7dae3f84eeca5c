/*
 * Parcelled by ordinal through writeToParcel and CREATOR, the same way as the other household
 * model enums.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * The kind of token sent with a pending user's registration. No kinds are named yet.
 */
public enum TokenType implements Parcelable {
    /**
     * The lone semicolon ends an empty constant list, which lets the enum body still declare
     * methods.
     */
    ;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel out, final int flags) {
        // Parcelled by position, as HouseholdError is: new values go at the end.
        out.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<TokenType> CREATOR
            = new Parcelable.Creator<TokenType>() {
        @Override
        public final TokenType createFromParcel(@NonNull final Parcel in) {
            // Indexes values() by the parcelled ordinal. While the constant list is empty,
            // values() has length 0, so a constant has to be declared before any value can be
            // written or read.
            return TokenType.values()[in.readInt()];
        }

        @Override
        public final TokenType[] newArray(final int size) {
            return new TokenType[size];
        }
    };
}
