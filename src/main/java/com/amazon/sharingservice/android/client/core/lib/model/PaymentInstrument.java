/*
 * Holds one payment instrument's id, last four digits, type, owning account id and expiry month
 * and year as plain strings, and lets it cross process boundaries as a Parcelable. Values are
 * stored as given with no checks, so the expiry fields may hold any text or null. Whole instances
 * are rebuilt from a Parcel through CREATOR, which the copy-action type also relies on when it
 * reads a nested instrument.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentInstrument implements Parcelable {
	private String mId;
	private String mLastFourDigits;
	private String mOwnerDirectedId;
	private String mInstrumentType;

	private String mExpirationMonth;
	private String mExpirationYear;

// ------------------------------------ Constructor Methods -------------------------------------------

	public PaymentInstrument() {
		
	}

	public PaymentInstrument(final String id, final String lastFourDigits, final String instrumentType,
							 final String ownerDirectedId, final String expirationMonth, final String expirationYear) {
		this.mId = id;
		this.mLastFourDigits = lastFourDigits;
		this.mInstrumentType = instrumentType;
		this.mOwnerDirectedId = ownerDirectedId;
		this.mExpirationMonth = expirationMonth;
		this.mExpirationYear = expirationYear;
	}

	/**
	 * Reads in the same order writeToParcel writes: id, last four, type, owner, month, year; type
	 * comes before owner here, unlike the field declarations, and both methods must change
	 * together.
	 */
	public PaymentInstrument(final Parcel in) {
		mId = in.readString();
		mLastFourDigits = in.readString();
		mInstrumentType = in.readString();
		mOwnerDirectedId = in.readString();

		mExpirationMonth = in.readString();
		mExpirationYear = in.readString();
	}
	
// -------------------------------------- Accessor Methods --------------------------------------------

	public String getId() {
		return mId;
	}

	public void setId(final String id) {
		this.mId = id;
	}

	public String getLastFourDigits() {
		return this.mLastFourDigits;
	}

	public void setLastFourDigits(final String lastFourDigits) {
		this.mLastFourDigits = lastFourDigits;
	}

	public String getOwnerDirectedId() {
		return this.mOwnerDirectedId;
	}
	
	public void setOwnerDirectedId(final String ownerDirectedId) {
		this.mOwnerDirectedId = ownerDirectedId;
	}

	public String getExpirationMonth() {
		return this.mExpirationMonth;
	}

	public String getExpirationYear() {
		return this.mExpirationYear;
	}

	public void setExpirationMonth(final String month) {
		this.mExpirationMonth = month;
	}

	public void setExpirationYear(final String year) {
		this.mExpirationYear = year;
	}

	public String getType() {
		return this.mInstrumentType;
	}
	
	public void setType(final String instrumentType) {
		this.mInstrumentType = instrumentType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Null fields are allowed, since Parcel.writeString accepts null and readString returns it
		// back.
		out.writeString(mId);
		out.writeString(mLastFourDigits);
		out.writeString(mInstrumentType);
		out.writeString(mOwnerDirectedId);
		out.writeString(mExpirationMonth);
		out.writeString(mExpirationYear);
	}

	/**
	 * Parcelable requires this static CREATOR; removing or renaming it breaks unparceling of this
	 * class.
	 */
	public static final Parcelable.Creator<PaymentInstrument> CREATOR = new Parcelable.Creator<PaymentInstrument>() {
		@Override
		public PaymentInstrument createFromParcel(final Parcel in) {
			return new PaymentInstrument(in);
		}

		@Override
		public PaymentInstrument[] newArray(final int size) {
			return new PaymentInstrument[size];
		}
	};
}
