package com.amazon.tahoe.service.aidl.getsubscriptionplandetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.tahoe.service.models.FreeTimeResponse;

/**
 * VO class holding the subscription plan details returned by the service. This class is
 * marshalled (converted into bytes) using IPC.
 *
 * <p>All values initialized in this class will be overwritten when marshalled using IPC and unmarshalled on the other
 * side.
 */
public final class PlanDetailsResponse extends FreeTimeResponse {

    /**
     * Used by IPlanDetailsIPCCallback.Stub to rebuild the response on the receiving side.
     */
    public static final Parcelable.Creator<PlanDetailsResponse> CREATOR = new Parcelable.Creator<PlanDetailsResponse>() {
        @Override
        public final PlanDetailsResponse createFromParcel(final Parcel parcel) {
            return new PlanDetailsResponse(parcel);
        }

        @Override
        public final PlanDetailsResponse[] newArray(final int size) {
            return new PlanDetailsResponse[size];
        }
    };

    private boolean mIsEnabled;

    private String mPlanTitle;

    /**
     * Defaults to success true with no message. Title stays null and enabled stays false.
     */
    public PlanDetailsResponse() {
        this(true, null);
    }

    public PlanDetailsResponse(final boolean success, final String message) {
        super(success, message);
        mPlanTitle = null;
        mIsEnabled = false;
    }

    /**
     * Read order must mirror writeToParcel: base fields first (success int, message), then title,
     * then the enabled byte.
     */
    private PlanDetailsResponse(Parcel parcel) {
        super(parcel);
        mPlanTitle = parcel.readString();
        // Any nonzero byte counts as enabled. writeToParcel writes only 1 or 0.
        mIsEnabled = parcel.readByte() != 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mPlanTitle);
        parcel.writeByte((byte)(mIsEnabled ? 1 : 0));
    }

    @Override
    public final String toString() {
        return super.toString() + ", plan title " + mPlanTitle + ", is enabled " + mIsEnabled;
    }

    public final String getPlanTitle() {
        return mPlanTitle;
    }

    public final boolean isEnabled() {
        return mIsEnabled;
    }
}
