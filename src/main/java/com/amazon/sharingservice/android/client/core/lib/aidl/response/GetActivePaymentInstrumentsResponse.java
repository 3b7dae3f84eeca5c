package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;

import java.util.ArrayList;
import java.util.List;

/**
 * The GetActivePaymentInstrumentsResponse parcelable class is used to return all the credit cards that are available to be registered
 * for household sharing.
 */
public class GetActivePaymentInstrumentsResponse extends Response {
	
	/**
	 * After the base fields this writes the owner id, the count, and then each instrument. The
	 * Parcel constructor reads them in that order.
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mOwnerDirectedId);
		// mPaymentInstruments must not be null here, because size() is called on it.
		out.writeInt(mPaymentInstruments.size());
		for (final PaymentInstrument paymentInstrument : mPaymentInstruments) {
			out.writeParcelable(paymentInstrument, flags);
		}
	}

	/**
	 * This constructor is used by Parcelable creator
	 * 
	 * @param in - a Parcel used for storing the properties of this class
	 */
	public GetActivePaymentInstrumentsResponse(final Parcel in) {
		super(in);
		// Parcel strings may be null, so a null owner id survives the round trip.
		mOwnerDirectedId = in.readString();
		
		// The list is always rebuilt, and a count of 0 leaves it empty.
		mPaymentInstruments = new ArrayList<PaymentInstrument>();
		final int paymentInstrumentsSize = in.readInt();
		for (int i = 0; i < paymentInstrumentsSize; i++) {
			mPaymentInstruments.add(in.readParcelable(PaymentInstrument.class.getClassLoader()));
		}
	}

	/**
	 * Default constructor for the GetActivePaymentInstrumentsResponse class, this is required by Parcelable inheritance
	 */
	public GetActivePaymentInstrumentsResponse() {
		// mOwnerDirectedId stays null in an instance built here. This class has no setter for it.
		mPaymentInstruments = new ArrayList<PaymentInstrument>();
	}

	/**
	 * Parcelable creator for the GetActivePaymentInstrumentsResponse class
	 */
	public static final Parcelable.Creator<GetActivePaymentInstrumentsResponse> CREATOR =
			new Parcelable.Creator<GetActivePaymentInstrumentsResponse>() {
				@Override
				public GetActivePaymentInstrumentsResponse createFromParcel(final Parcel in) {
					return new GetActivePaymentInstrumentsResponse(in);
				}

				@Override
				public GetActivePaymentInstrumentsResponse[] newArray(final int size) {
					return new GetActivePaymentInstrumentsResponse[size];
				}
			};
			
	public String getOwnerDirectedId() {
		return mOwnerDirectedId;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setPaymentInstruments(final List<PaymentInstrument> paymentInstruments) {
		mPaymentInstruments = paymentInstruments;
	}

	public List<PaymentInstrument> getPaymentInstruments() {
		return mPaymentInstruments;
	}

	//TODO set this
	private String mOwnerDirectedId;
	private List<PaymentInstrument> mPaymentInstruments;
}
