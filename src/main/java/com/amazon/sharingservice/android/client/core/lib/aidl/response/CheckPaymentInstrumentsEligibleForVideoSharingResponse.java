package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrumentCopyAction;
import com.amazon.sharingservice.android.client.core.lib.model.VideoSharingCreditCardCheckReturnCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The CheckPaymentInstrumentsEligibleForVideoSharingResponse parcelable class used to check all the credit cards that are eligible
 * to be registered for household video sharing.
 */
public class CheckPaymentInstrumentsEligibleForVideoSharingResponse extends Response {
	
	/**
	 * After the base fields this writes the return code name, then a count and that many entries.
	 * The Parcel constructor reads them in this order.
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		// mReturnCode must not be null here, since its name() is written.
		out.writeString(mReturnCode.name());
		// A null or empty list writes a count of 0, which the Parcel constructor reads back as an
		// empty list.
		out.writeInt(mPaymentInstrumentCopyActionList != null ? mPaymentInstrumentCopyActionList.size() : 0);
		if (mPaymentInstrumentCopyActionList != null) {
			for (final PaymentInstrumentCopyAction copyAction : mPaymentInstrumentCopyActionList) {
				out.writeParcelable(copyAction, flags);
			}
		}
	}

	/**
	 * This constructor is used by Parcelable creator
	 * 
	 * @param in - a Parcel used for storing the properties of this class
	 */
	public CheckPaymentInstrumentsEligibleForVideoSharingResponse(final Parcel in) {
		super(in);
		// The return code is rebuilt from the name that writeToParcel wrote.
		mReturnCode = VideoSharingCreditCardCheckReturnCode.fromStringReturnCode(in.readString());
		// The list is always a new ArrayList here, and a count of 0 leaves it empty.
		mPaymentInstrumentCopyActionList = new ArrayList<PaymentInstrumentCopyAction>();
		final int paymentInstrumentCopyActionListSize = in.readInt();
		for (int i = 0; i < paymentInstrumentCopyActionListSize; i++) {
			// The class loader of PaymentInstrumentCopyAction is passed so each entry's class can
			// be found when it is unparceled.
			mPaymentInstrumentCopyActionList.add(in
					.readParcelable(PaymentInstrumentCopyAction.class.getClassLoader()));
		}
	}

	/**
	 * Default constructor for the CheckPaymentInstrumentsEligibleForVideoSharingResponse class, this is required by Parcelable inheritance
	 */
	public CheckPaymentInstrumentsEligibleForVideoSharingResponse() {
		// Defaults to NO_STATE and an empty list, so a response built here always has a return
		// code to write.
		mReturnCode = VideoSharingCreditCardCheckReturnCode.NO_STATE;
		mPaymentInstrumentCopyActionList = new ArrayList<PaymentInstrumentCopyAction>();
	}

	/**
	 * Parcelable creator for the CheckPaymentInstrumentsEligibleForVideoSharingResponse class
	 */
	public static final Parcelable.Creator<CheckPaymentInstrumentsEligibleForVideoSharingResponse> CREATOR =
			new Parcelable.Creator<CheckPaymentInstrumentsEligibleForVideoSharingResponse>() {
				@Override
				public CheckPaymentInstrumentsEligibleForVideoSharingResponse createFromParcel(final Parcel in) {
					return new CheckPaymentInstrumentsEligibleForVideoSharingResponse(in);
				}

				@Override
				public CheckPaymentInstrumentsEligibleForVideoSharingResponse[] newArray(final int size) {
					return new CheckPaymentInstrumentsEligibleForVideoSharingResponse[size];
				}
			};
	
	public void setReturnCode(VideoSharingCreditCardCheckReturnCode aReturnCode) {
		mReturnCode = aReturnCode;
	}
	
	public VideoSharingCreditCardCheckReturnCode getReturnCode() {
		return mReturnCode;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setPaymentInstrumentCopyActionList(final List<PaymentInstrumentCopyAction> copyActions) {
		mPaymentInstrumentCopyActionList = copyActions;
	}

	public List<PaymentInstrumentCopyAction> getPaymentInstrumentCopyActionList() {
		return mPaymentInstrumentCopyActionList;
	}
	
	private List <PaymentInstrumentCopyAction> mPaymentInstrumentCopyActionList;

	private VideoSharingCreditCardCheckReturnCode mReturnCode;
}
