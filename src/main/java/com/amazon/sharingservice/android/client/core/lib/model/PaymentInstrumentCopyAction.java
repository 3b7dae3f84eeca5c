/*
 * Bundles a payment instrument with the ids of the account that owns it and the account meant to
 * receive a copy, so the request can be parceled as one object. Fields are set only by the
 * constructors and read through getters.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sharing Service Payment Instrument copy action.
 */
public class PaymentInstrumentCopyAction implements Parcelable {
	private String mOwnerDirectedId;
	private String mReceiverDirectedId;
	private PaymentInstrument mPaymentInstrument;

	/**
	 * Leaves all three fields null; they parcel and read back as null.
	 */
	public PaymentInstrumentCopyAction() {
	}
	
	public PaymentInstrumentCopyAction(final String ownerDirectedId, final String receiverDirectedId, final PaymentInstrument paymentInstrument) {
		mOwnerDirectedId = ownerDirectedId;
		mReceiverDirectedId = receiverDirectedId;
		mPaymentInstrument = paymentInstrument;
	}

	public PaymentInstrumentCopyAction(final Parcel in) {
		mOwnerDirectedId = in.readString();
		mReceiverDirectedId = in.readString();
		// The PaymentInstrument class loader lets readParcelable find that class's CREATOR; the
		// read order must match writeToParcel.
		mPaymentInstrument = in.readParcelable(PaymentInstrument.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(mOwnerDirectedId);
		out.writeString(mReceiverDirectedId);
		// writeParcelable records the class name before the fields, so a null instrument
		// round-trips as null.
		out.writeParcelable(mPaymentInstrument, flags);
	}

	public static final Parcelable.Creator<PaymentInstrumentCopyAction> CREATOR
			= new Parcelable.Creator<PaymentInstrumentCopyAction>() {
		@Override
		public PaymentInstrumentCopyAction createFromParcel(final Parcel in) {
			return new PaymentInstrumentCopyAction(in);
		}

		@Override
		public PaymentInstrumentCopyAction[] newArray(final int size) {
			return new PaymentInstrumentCopyAction[size];
		}
	};
	
	public String getOwnerDirectedId() {
		return mOwnerDirectedId;
	}
	
	public String getReceiverDirectedId() {
		return mReceiverDirectedId;
	}
	
	public PaymentInstrument getPaymentInstrument() {
		return mPaymentInstrument;
	}
}
