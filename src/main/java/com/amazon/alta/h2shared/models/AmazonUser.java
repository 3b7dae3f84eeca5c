/*
 * Extends the shared user metadata with a household state, a directed id, a pending id and an
 * optional Android user id, and can be sent across processes as a Parcelable. Identity rests on
 * the ids alone: equals and hashCode use the directed id and fall back to the pending id only when
 * both directed ids are null. Sorting puts Android user 0 first, then orders by role and then by
 * name, compared with a collator for the default locale.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.Collator;
import java.util.Locale;

/**
 * An Amazon account that is, or was, a member of an Alta household
 */
public class AmazonUser extends UserMetadata implements Parcelable, Comparable {

    // Android user id of the primary user
    private static final Integer ZERO = Integer.valueOf(0);

    // Used for locale-aware string comparison
    private static final Collator COLLATOR = Collator.getInstance(Locale.getDefault());

    private UserState mState;
    private String mDirectedId;
    /**
     * Used instead of the directed id as the identifying value when the role is PENDING_ADULT; see
     * getRelevantId.
     */
    private String mPendingId;
    /**
     * Null when unset, which is written to a parcel as -1.
     */
    private Integer mAndroidId;

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException for anything other than an AmazonUser; null passes
        // the cast and is handled next.
        final AmazonUser other = (AmazonUser) o;

        // Any non-null value should always be sorted after a null value
        if (other == null) {
            return 1;
        }

        // The user with Android user id 0 is sorted before all others
        if (AmazonUser.ZERO.equals(this.mAndroidId) && !AmazonUser.ZERO.equals(other.mAndroidId)) {
            // Example: this id 0 and other id 10 gives -1. When both are 0, or neither is, the
            // role check decides, so a null id is treated like any non-zero id.
            return -1;
        } else if (!AmazonUser.ZERO.equals(this.mAndroidId)
                && AmazonUser.ZERO.equals(other.mAndroidId)) {
            return 1;
        }

        // Different roles are ordered by the enum comparator
        if (this.mRole != other.mRole) {
            // Applies only when the roles differ; equal roles fall through to the name comparison.
            return new EnumComparator().compare(this.mRole, other.mRole);
        }

        // Entries with the same role are sorted by user name
        return COLLATOR.compare(this.mName, other.mName);
    }

    /**
     * Private, so within this class it is reached only through copy.
     */
    private AmazonUser(@NonNull final UserState state,
                       @NonNull final HouseholdRole role,
                       @NonNull final UserExperience userExperience,
                       @Nullable final String directedId,
                       @Nullable final String pendingId,
                       @Nullable final Integer userId,
                       @NonNull final String name,
                       @NonNull final String email,
                       @Nullable final String iconRemoteLocation,
                       @Nullable final String iconLocalLocation,
                       @NonNull final Gender gender,
                       @NonNull final Birthdate birthdate) {
        super(role, userExperience, name, email, iconRemoteLocation, iconLocalLocation, gender,
                birthdate);
        // The superclass constructor runs first, so this check happens after the metadata is set;
        // a null state stops construction with IllegalArgumentException.
        if (state == null) {
            throw new IllegalArgumentException("Cannot create an AmazonUser with a null state.");
        }
        mState = state;
        mDirectedId = directedId;
        mPendingId = pendingId;
        mAndroidId = userId;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, after the superclass has read
     * its own part.
     */
    protected AmazonUser(@NonNull final Parcel in) {
        super(in);
        mState = in.readParcelable(UserState.class.getClassLoader());
        mDirectedId = in.readString();
        mPendingId = in.readString();
        final int androidId = in.readInt();
        // -1 is the marker writeToParcel uses for a null id.
        mAndroidId = (androidId == -1) ? null : androidId;
    }

    /**
     * Creates a copy of the given object.
     */
    @Nullable
    public static AmazonUser copy(@Nullable final AmazonUser object) {
        // Passes every field to the private constructor, so the copy has the same state, ids and
        // metadata; the field objects are shared by reference, not duplicated.
        return object == null ? null : new AmazonUser(object.mState, object.mRole,
                object.mUserExperience, object.mDirectedId, object.mPendingId, object.mAndroidId,
                object.mName, object.mEmail, object.mIconUrl, object.mIconPath, object.mGender,
                object.mBirthdate);
    }

    /**
     * Example: a PENDING_ADULT with pending id p1 and directed id d1 yields p1; any other role
     * yields d1, which may be null.
     */
    @Nullable
    public static String getRelevantId(@Nullable final AmazonUser object) {
        return object == null ? null :
                object.mRole == HouseholdRole.PENDING_ADULT ? object.mPendingId
                        : object.mDirectedId;
    }

    // Accessors

    @NonNull
    public final UserState getState() {
        return mState;
    }

    @Nullable
    public final String getDirectedId() {
        return mDirectedId;
    }

    @Nullable
    public final Integer getAndroidId() {
        return mAndroidId;
    }

    /**
     * Returns a UserMetadata containing the same data as this AmazonUser
     */
    @NonNull
    public final UserMetadata getUserMetadata() {
        // Builds a separate UserMetadata from the inherited fields, so callers get the plain
        // superclass type rather than this subclass.
        return new UserMetadata(this.mRole, this.mUserExperience, this.mName, this.mEmail,
                this.mIconUrl, this.mIconPath, this.mGender, this.mBirthdate);
    }

    /**
     * Declared final so subclasses cannot change how metadata is applied; the work itself is done
     * by UserMetadata.
     */
    @Override
    public final void setUserMetadata(@NonNull final UserMetadata userMetadata) {
        super.setUserMetadata(userMetadata);
    }

    /**
     * Provide a human readable description of this object's contents for logging/debugging
     */
    @Override
    public String toString() {
        // Shows only the relevant id, for example AmazonUser (userId=p1) for a pending adult.
        return "AmazonUser"
                + " (userId=" + AmazonUser.getRelevantId(this)
                + ")";
    }

    // Parcelable implementation

    @Override
    public void writeToParcel(@NonNull final Parcel out, final int flags) {
        // Superclass data goes first, then state, directed id, pending id and Android id; the
        // parcel constructor depends on this exact order.
        super.writeToParcel(out, flags);
        out.writeParcelable(this.mState, flags);
        out.writeString(this.mDirectedId);
        out.writeString(this.mPendingId);
        out.writeInt(mAndroidId == null ? -1 : mAndroidId);
    }

    public static final Parcelable.Creator<AmazonUser> CREATOR
            = new Parcelable.Creator<AmazonUser>() {
        @Override
        public final AmazonUser createFromParcel(@NonNull final Parcel in) {
            return new AmazonUser(in);
        }

        @Override
        public final AmazonUser[] newArray(final int size) {
            return new AmazonUser[size];
        }
    };

    @Override
    public int hashCode() {
        // Folds in only what equals compares: the directed id, or the pending id when there is no
        // directed id.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mDirectedId == null) ? 0 : mDirectedId.hashCode());
        result = prime * result + ((mDirectedId != null || mPendingId == null) ? 0 : mPendingId.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AmazonUser)) {
            return false;
        }

        final AmazonUser other = (AmazonUser) obj;
        // When this directed id is set, only directed ids are compared and pending ids are
        // ignored. When it is null, the other's must be null too, and then the pending ids decide,
        // so two users with no ids at all are equal.
        if (this.mDirectedId == null) {
            if (other.mDirectedId != null) {
                return false;
            }

            if (this.mPendingId == null) {
                if (other.mPendingId != null) {
                    return false;
                }
            } else if (!this.mPendingId.equals(other.mPendingId)) {
                return false;
            }
        } else if (!this.mDirectedId.equals(other.mDirectedId)) {
            return false;
        }

        return true;
    }
}
