package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.alta.h2shared.utils.AvatarSortOrderUtils;

/**
 * This file represents user metadata for a user of the Alta H2 device.
 */

public class UserMetadata implements Parcelable {

    /**
     * Role and user experience are never null after the public constructor or the setters; every
     * other field may be null. Parceling, equals and hashCode all cover all eight fields.
     */
    HouseholdRole mRole;
    UserExperience mUserExperience;
    String mName;
    String mEmail;
    String mIconUrl;
    String mIconPath;
    Gender mGender;
    Birthdate mBirthdate;

    /**
     * Constructs a new UserMetadata
     * @param role the role of the UserMetadata object
     * @param userExperience the experience for the user
     * @param name the user's name
     * @param emailAddress the user's e-mail address
     * @param iconUrl the URL for the icon associated with the UserMetadata
     * @param iconPath the path for the icon associated with the UserMetadata
     * @param gender the gender for the user
     * @param birthdate the birthdate for the user
     */
    public UserMetadata(final HouseholdRole role, final UserExperience userExperience,
                        final String name, final String emailAddress, final String iconUrl,
                        final String iconPath, final Gender gender, final Birthdate birthdate) {
        if (role == null) {
            throw new IllegalArgumentException("Cannot create a UserMetadata with a null role.");
        } else if (userExperience == null) {
            throw new IllegalArgumentException("Cannot create a UserMetadata with a null " +
                    "userExperience.");
        }

        mRole = role;
        mUserExperience = userExperience;
        mName = name;
        mEmail = emailAddress;
        // The icon URL goes through the setter so a five-digit sort-order prefix is stripped here
        // too. For example, "00012avatar.png" is stored as "avatar.png".
        setIconRemoteLocation(iconUrl);
        mIconPath = iconPath;
        mGender = gender;
        mBirthdate = birthdate;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other misaligns every later field. No null checks run here, so values are taken as they were
     * written.
     */
    protected UserMetadata(final Parcel in) {
        mRole = in.readParcelable(HouseholdRole.class.getClassLoader());
        mUserExperience = in.readParcelable(UserExperience.class.getClassLoader());
        mName = in.readString();
        mEmail = in.readString();
        mIconUrl = in.readString();
        mIconPath = in.readString();
        mGender = in.readParcelable(Gender.class.getClassLoader());
        mBirthdate = in.readParcelable(Birthdate.class.getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order here must match the Parcel constructor.
        dest.writeParcelable(mRole, flags);
        dest.writeParcelable(mUserExperience, flags);
        dest.writeString(mName);
        dest.writeString(mEmail);
        dest.writeString(mIconUrl);
        dest.writeString(mIconPath);
        dest.writeParcelable(mGender, flags);
        dest.writeParcelable(mBirthdate, flags);
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, with null counted as 0, so equal objects
        // hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mBirthdate == null) ? 0 : mBirthdate.hashCode());
        result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());
        result = prime * result + ((mGender == null) ? 0 : mGender.hashCode());
        result = prime * result + ((mIconPath == null) ? 0 : mIconPath.hashCode());
        result = prime * result + ((mIconUrl == null) ? 0 : mIconUrl.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mRole == null) ? 0 : mRole.hashCode());
        result = prime * result + ((mUserExperience == null) ? 0 : mUserExperience.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        UserMetadata other = (UserMetadata) obj;
        if (mBirthdate == null) {
            if (other.mBirthdate != null) {
                return false;
            }
        } else if (!mBirthdate.equals(other.mBirthdate)) {
            return false;
        }
        if (mEmail == null) {
            if (other.mEmail != null) {
                return false;
            }
        } else if (!mEmail.equals(other.mEmail)) {
            return false;
        }
        if (mGender != other.mGender) {
            return false;
        }
        if (mIconPath == null) {
            if (other.mIconPath != null) {
                return false;
            }
        } else if (!mIconPath.equals(other.mIconPath)) {
            return false;
        }
        if (mIconUrl == null) {
            if (other.mIconUrl != null) {
                return false;
            }
        } else if (!mIconUrl.equals(other.mIconUrl)) {
            return false;
        }
        if (mName == null) {
            if (other.mName != null) {
                return false;
            }
        } else if (!mName.equals(other.mName)) {
            return false;
        }
        if (mRole == null) {
            if (other.mRole != null) {
                return false;
            }
        } else if (!mRole.equals(other.mRole)) {
            return false;
        }
        if (mUserExperience == null) {
            if (other.mUserExperience != null) {
                return false;
            }
        } else if (!mUserExperience.equals(other.mUserExperience)) {
            return false;
        }
        return true;
    }

    /**
     * The new object holds the same role, experience, gender and birthdate instances as this one.
     * The icon URL passes through the prefix stripping again.
     */
    public final UserMetadata copy() {
        return new UserMetadata(mRole, mUserExperience, mName, mEmail, mIconUrl, mIconPath,
                mGender, mBirthdate);
    }

    /**
     * Overwrites every field of this object with the given one's values. A null role or user
     * experience is rejected with IllegalArgumentException, and a null argument throws
     * NullPointerException.
     */
    public void setUserMetadata(final UserMetadata userMetadata) {
        if (userMetadata.mRole == null) {
            throw new IllegalArgumentException("Cannot create a UserMetadata with a null role.");
        }
        mRole = userMetadata.mRole;
        setUserExperience(userMetadata.mUserExperience);
        mName = userMetadata.mName;
        mEmail = userMetadata.mEmail;
        setIconRemoteLocation(userMetadata.mIconUrl);
        mIconPath = userMetadata.mIconPath;
        mGender = userMetadata.mGender;
        mBirthdate = userMetadata.mBirthdate;
    }

    /**
     * Parcelable requires this so the platform can rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<UserMetadata> CREATOR = new Creator<UserMetadata>() {
        public UserMetadata createFromParcel(final Parcel in) {
            return new UserMetadata(in);
        }

        public UserMetadata[] newArray(final int size) {
            return new UserMetadata[size];
        }
    };

    /**
     * @return The role of the current H2 user
     */
    public final HouseholdRole getRole() {
        return mRole;
    }

    /**
     * @return the experience of the current H2 user
     */
    public final UserExperience getUserExperience() {
        return mUserExperience;
    }

    /**
     * Sets the experience of the current H2 user
     * @param userExperience the experience of the current H2 user
     */
    public final void setUserExperience(final UserExperience userExperience) {
        // Keeps the rule that user experience is never null.
        if (userExperience == null) {
            throw new IllegalArgumentException("Cannot create a UserMetadata with a null " +
                    "userExperience.");
        }
        mUserExperience = userExperience;
    }

    /**
     * @return the name of the current H2 user
     */
    public final String getName() {
        return mName;
    }

    /**
     * Sets the name of the current H2 user
     * @param name the name of the current H2 user
     */
    public final void setName(final String name) {
        mName = name;
    }

    /**
     * @return the e-mail address of the current H2 user
     */
    public final String getEmail() {
        return mEmail;
    }

    /**
     * Sets the iconUrl for the H2 user. If the iconUrl has a sort order in the prefix, that sort
     * order is removed from the iconUrl input.
     * @param iconUrl the iconUrl for the H2 user
     */
    public final void setIconRemoteLocation(final String iconUrl) {
        // Remove the sort order prefix if present
        if (AvatarSortOrderUtils.hasSortOrder(iconUrl)) {
            // Drops the first five characters, which hasSortOrder has just confirmed parse as an
            // integer.
            mIconUrl = iconUrl.substring(5);
        } else {
            mIconUrl = iconUrl;
        }
    }

    /**
     * @return the icon path associated with the current H2 user
     */
    public final String getIconPath() {
        return mIconPath;
    }

    /**
     * Sets the icon path of the H2 user
     * @param iconPath the icon path for the H2 user
     */
    public final void setIconPath(final String iconPath) {
        mIconPath = iconPath;
    }

    /**
     * @return the gender of the current H2 user
     */
    public final Gender getGender() {
        return mGender;
    }

    /**
     * Sets the gender of the H2 user
     * @param gender the gender of the H2 user
     */
    public final void setGender(final Gender gender) {
        mGender = gender;
    }

    /**
     * @return the birthdate of the current H2 user
     */
    public final Birthdate getBirthdate() {
        return mBirthdate;
    }

    /**
     * Sets the birthdate of the H2 user
     * @param birthdate the birthdate of the H2 user
     */
    public final void setBirthdate(final Birthdate birthdate) {
        mBirthdate = birthdate;
    }
}
