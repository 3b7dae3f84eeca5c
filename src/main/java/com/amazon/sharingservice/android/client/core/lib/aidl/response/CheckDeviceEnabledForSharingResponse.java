package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The CheckDeviceEnabledForSharingResponse parcelable class is used for passing the result from a call to
 * SharingServiceV2CoreAIDL to SharingServiceV2CoreAIDLProxy
 */
public class CheckDeviceEnabledForSharingResponse extends Response {
	
	/**
	 * The flag is written after the base Response fields. The Parcel constructor reads them back
	 * in the same order.
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		// The flag travels as one byte: 1 for true, 0 for false.
		out.writeByte((byte) (mIsDeviceEnabledForSharing ? 1 : 0));
	}

	/**
	 * This constructor is used by Parcelable creator
	 * 
	 * @param in - a Parcel used for storing the properties of this class
	 */
	public CheckDeviceEnabledForSharingResponse(final Parcel in) {
		super(in);
		// Any byte other than 1 reads back as false.
		mIsDeviceEnabledForSharing = in.readByte() == 1;
	}

	/**
	 * Default constructor for the CheckDeviceEnabledForSharingResponse class, this is required by Parcelable inheritance
	 */
	public CheckDeviceEnabledForSharingResponse() {
		// A new instance reports the device as not enabled until the setter is called.
		mIsDeviceEnabledForSharing = false;
	}

	/**
	 * Parcelable creator for the CheckDeviceEnabledForSharingResponse class
	 */
	public static final Parcelable.Creator<CheckDeviceEnabledForSharingResponse> CREATOR =
			new Parcelable.Creator<CheckDeviceEnabledForSharingResponse>() {
				@Override
				public CheckDeviceEnabledForSharingResponse createFromParcel(final Parcel in) {
					return new CheckDeviceEnabledForSharingResponse(in);
				}

				@Override
				public CheckDeviceEnabledForSharingResponse[] newArray(final int size) {
					return new CheckDeviceEnabledForSharingResponse[size];
				}
			};

	public boolean isDeviceEnabledForSharing() {
		return mIsDeviceEnabledForSharing;
	}

	public void setDeviceEnabledForSharing( final boolean isDeviceEnabledForSharing ) {
		mIsDeviceEnabledForSharing = isDeviceEnabledForSharing;
	}

	private boolean mIsDeviceEnabledForSharing;
}
