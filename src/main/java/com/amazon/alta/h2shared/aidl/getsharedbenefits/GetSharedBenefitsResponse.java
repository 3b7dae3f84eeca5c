/*
 * Carries a list of Beneficiary objects inside an H2Response so it can cross a Binder call as a
 * Parcelable. writeToParcel lets the base class write its fields first and then appends the list,
 * and the private Parcel constructor reads them back in that same order. CREATOR is the entry
 * point the Parcel framework uses to rebuild instances.
 */
package com.amazon.alta.h2shared.aidl.getsharedbenefits;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.H2Response;

import java.util.ArrayList;
import java.util.List;

public class GetSharedBenefitsResponse extends H2Response {

    private List<Beneficiary> mBeneficiaries;

    public GetSharedBenefitsResponse() {
        super();
    }

    private GetSharedBenefitsResponse(final Parcel source) {
        super(source);
        // The list is created fresh before readList fills it, so a parcelled response always has a
        // non-null list, even when it is empty.
        mBeneficiaries = new ArrayList<Beneficiary>();
        source.readList(mBeneficiaries, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // This must stay after the base fields, because the Parcel constructor reads the list only
        // after super(source) has consumed them.
        dest.writeList(mBeneficiaries);
    }

    /**
     * Returns the field itself, not a copy; null until set on a default-constructed response.
     */
    public final List<Beneficiary> getBeneficiaries() {
        return mBeneficiaries;
    }

    public final void setBeneficiaries(final List<Beneficiary> beneficiaries) {
        mBeneficiaries = beneficiaries;
    }

    public static final Parcelable.Creator<GetSharedBenefitsResponse> CREATOR =
            new Parcelable.Creator<GetSharedBenefitsResponse>() {
                public GetSharedBenefitsResponse createFromParcel(final Parcel in) {
                    return new GetSharedBenefitsResponse(in);
                }

                public GetSharedBenefitsResponse[] newArray(final int size) {
                    return new GetSharedBenefitsResponse[size];
                }
            };
}
