/*
 * Carries the result code of a request to set a household's one-click payment instrument across a
 * Parcel boundary, on top of whatever the Response base class parcels. A new response starts at
 * SUCCESS until setReturnCode changes it.
 */
package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sharingservice.android.client.core.lib.model.SetOneClickPaymentInstrumentReturnCode;

public class SetOneClickPaymentInstrumentForHouseholdResponse extends Response {
	public static final Parcelable.Creator<SetOneClickPaymentInstrumentForHouseholdResponse> CREATOR = new Parcelable.Creator<SetOneClickPaymentInstrumentForHouseholdResponse>() {
		public SetOneClickPaymentInstrumentForHouseholdResponse createFromParcel(final Parcel in) {
			return new SetOneClickPaymentInstrumentForHouseholdResponse(in);
		}

		public SetOneClickPaymentInstrumentForHouseholdResponse[] newArray(final int size) {
			return new SetOneClickPaymentInstrumentForHouseholdResponse[size];
		}
	};
    private SetOneClickPaymentInstrumentReturnCode mReturnCode;

    public SetOneClickPaymentInstrumentForHouseholdResponse() {
        mReturnCode = SetOneClickPaymentInstrumentReturnCode.SUCCESS;
    }

	/**
	 * Reads the base class fields first, then the code string, matching the order writeToParcel
	 * writes them; reordering either side misaligns every later read.
	 */
	public SetOneClickPaymentInstrumentForHouseholdResponse(final Parcel in) {
		super(in);
        mReturnCode = SetOneClickPaymentInstrumentReturnCode.fromStringReturnCode(in.readString());
	}
    
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
        // Writes the enum constant's name, so the code must not be null here or name() throws
        // NullPointerException.
        out.writeString(mReturnCode.name());
	}
    
    public void setReturnCode(final SetOneClickPaymentInstrumentReturnCode returnCode) {
        mReturnCode = returnCode;
    }
    
    public SetOneClickPaymentInstrumentReturnCode getReturnCode() {
        return mReturnCode;
    }
}
