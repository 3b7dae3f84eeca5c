package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The GetSharingMapsResponse parcelable class is used for passing the result from a call to
 * SharingServiceAIDLV2Core to SharingServiceAIDLV2CoreProxy
 */
public class GetSharingMapsResponse extends Response {

	
	/**
	 * After the base fields this writes the map count, then each SharingMap. The Parcel
	 * constructor reads them in the same order.
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		// mSharingMaps must not be null here, because size() is called on it.
		out.writeInt(mSharingMaps.size());
		for (final SharingMap sharingMap : mSharingMaps) {
			out.writeParcelable(sharingMap, flags);
		}
	}

	/**
	 * This constructor is used by Parcelable creator
	 * 
	 * @param in - a Parcel used for storing the properties of this class
	 */
	public GetSharingMapsResponse(final Parcel in) {
		super(in);
		// A count of 0 leaves the list empty.
		final int size = in.readInt();
		for (int i = 0; i < size; i++) {
			mSharingMaps.add(in.readParcelable(SharingMap.class.getClassLoader()));
		}
	}

	/**
	 * Default constructor for the GetSharingMapsResponse class, this is required by Parcelable inheritance
	 */
	public GetSharingMapsResponse() {
	}

	/**
	 * Parcelable creator for the GetSharingMapsResponse class
	 */
	public static final Parcelable.Creator<GetSharingMapsResponse> CREATOR =
			new Parcelable.Creator<GetSharingMapsResponse>() {
				@Override
				public GetSharingMapsResponse createFromParcel(final Parcel in) {
					return new GetSharingMapsResponse(in);
				}

				@Override
				public GetSharingMapsResponse[] newArray(final int size) {
					return new GetSharingMapsResponse[size];
				}
			};

	public List<SharingMap> getSharingMaps() {
		return mSharingMaps;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setSharingMaps(final List<SharingMap> aSharingMaps) {
		mSharingMaps = aSharingMaps;
	}

	/**
	 * This initializer runs after super(in) and before the constructor loop, so the list exists
	 * when maps are added.
	 */
	private List<SharingMap> mSharingMaps = new ArrayList<SharingMap>();
}
