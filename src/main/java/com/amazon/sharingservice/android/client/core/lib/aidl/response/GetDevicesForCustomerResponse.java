package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sharingservice.android.client.core.lib.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The GetDevicesForCustomerResponse parcelable class is used for passing the result from a call to
 * SharingServiceV2CoreAIDL to SharingServiceV2CoreAIDLProxy
 */
public class GetDevicesForCustomerResponse extends Response{
	
	/**
	 * After the base fields this writes the device count, then each device. mDevices must not be
	 * null here.
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(mDevices.size());
		for (final Device device : mDevices) {
			out.writeParcelable(device, flags);
		}
	}

	/**
	 * This constructor is used by Parcelable creator
	 * 
	 * @param in - a Parcel used for storing the properties of this class
	 */
	public GetDevicesForCustomerResponse(final Parcel in) {
		super(in);
		// The count comes first. A count of 0 leaves the list empty.
		final int size = in.readInt();
		for (int i = 0; i < size; i++) {
			// Each device is read with the Device class loader so its class can be found when it
			// is unparceled.
			mDevices.add(in.readParcelable(Device.class.getClassLoader()));
		}
	}

	/**
	 * Default constructor for the GetDevicesForCustomerResponse class, this is required by Parcelable inheritance
	 */
	public GetDevicesForCustomerResponse() {
	}

	/**
	 * Parcelable creator for the GetDevicesForCustomerResponse class
	 */
	public static final Parcelable.Creator<GetDevicesForCustomerResponse> CREATOR =
			new Parcelable.Creator<GetDevicesForCustomerResponse>() {
				@Override
				public GetDevicesForCustomerResponse createFromParcel(final Parcel in) {
					return new GetDevicesForCustomerResponse(in);
				}

				@Override
				public GetDevicesForCustomerResponse[] newArray(final int size) {
					return new GetDevicesForCustomerResponse[size];
				}
			};

	public List<Device> getDevices() {
		return mDevices;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setDevices(final List<Device> aDevices) {
		mDevices = aDevices;
	}

    /**
     * This initializer runs after super(in) and before the constructor loop, so the list exists
     * when devices are added.
     */
    private List<Device> mDevices = new ArrayList<Device>();
}
