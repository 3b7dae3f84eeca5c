/*
 * A parcelable H2Response that carries a map from household agreement names to accepted or not.
 * The parcel constructor and writeToParcel must mirror each other: the base fields come first,
 * then an entry count, then one string key and one byte for each entry.
 */
package com.amazon.alta.h2shared.aidl.gethouseholdagreements;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.alta.h2shared.models.H2Response;

import java.util.HashMap;
import java.util.Map;

public class GetHouseholdAgreementsResponse extends H2Response {
    private Map<String, Boolean> mHouseholdAgreementsMap;

    public GetHouseholdAgreementsResponse() {
        mHouseholdAgreementsMap = new HashMap<String, Boolean>();
    }

    /**
     * Reads in exactly the order writeToParcel writes. For a parcel holding count 2, then "a" with
     * byte 1 and "b" with byte 0, the map becomes {a=true, b=false}.
     */
    public GetHouseholdAgreementsResponse(Parcel in){
        super(in);
        mHouseholdAgreementsMap = new HashMap<String, Boolean>();
        int size = in.readInt();
        for (int i=0; i<size; i++) {
            String key = in.readString();
            // Any nonzero byte reads as true.
            boolean value = (in.readByte() != 0);

            // If a key repeats, the last value read wins.
            mHouseholdAgreementsMap.put(key, value);
        }
    }

    /**
     * IGetHouseholdAgreementsIPCCallback.Stub uses this to rebuild the response on the receiving
     * side.
     */
    public static final Parcelable.Creator<GetHouseholdAgreementsResponse> CREATOR = new Parcelable.Creator<GetHouseholdAgreementsResponse>() {
        @Override
        public GetHouseholdAgreementsResponse createFromParcel(Parcel in) {
            return new GetHouseholdAgreementsResponse(in);
        }

        @Override
        public GetHouseholdAgreementsResponse[] newArray(int size) {
            return new GetHouseholdAgreementsResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // Values must be non-null, since each is unboxed to choose 1 or 0. The key order follows
        // HashMap iteration, and the reader does not depend on it.
        out.writeInt(mHouseholdAgreementsMap.size());
        for (String key : mHouseholdAgreementsMap.keySet()) {
            out.writeString(key);
            out.writeByte((byte) (mHouseholdAgreementsMap.get(key) ? 1:0));
        }
    }

    /**
     * Returns the live map rather than a copy, so a caller's edits change what a later
     * writeToParcel sends.
     */
    public final Map<String, Boolean> getHouseholdAgreementsMap() {
        return mHouseholdAgreementsMap;
    }
}
