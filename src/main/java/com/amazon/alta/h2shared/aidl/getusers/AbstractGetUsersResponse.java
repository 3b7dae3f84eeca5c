/*
 * Shared base for the get-users responses: after the H2Response fields it parcels a list of
 * AmazonUser household members. The Parcel constructor is public so subclass constructors can
 * chain to it.
 */
package com.amazon.alta.h2shared.aidl.getusers;

import android.os.Parcel;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;

import java.util.ArrayList;
import java.util.List;

public class AbstractGetUsersResponse extends H2Response {
    private List<AmazonUser> mHouseholdMembers;

    public AbstractGetUsersResponse() {
        super();
    }

    public AbstractGetUsersResponse(final Parcel readIn) {
        super(readIn);
        mHouseholdMembers = new ArrayList<AmazonUser>();
        // The list is always non-null after unparcelling; a default-constructed response keeps it
        // null.
        readIn.readList(mHouseholdMembers, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(mHouseholdMembers);
    }

    /**
     * Returns the field itself, not a copy.
     */
    public final List<AmazonUser> getHouseholdMembers() {
        return mHouseholdMembers;
    }
}
