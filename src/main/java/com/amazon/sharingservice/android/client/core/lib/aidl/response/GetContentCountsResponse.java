package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sharingservice.android.client.core.lib.model.ContentType;

import java.util.HashMap;
import java.util.Map;

/**
 * The GetContentCountsResponse parcelable class is used for passing the result from a call to
 * SharingServiceV2CoreAIDL to SharingServiceV2CoreAIDLProxy
 */
public class GetContentCountsResponse extends Response {

	/** This constructor is used by Parcelable creator
	 * @param in - a Parcel used for storing the properties of this class
	 */
	public GetContentCountsResponse(final Parcel in) {
		// Reads a count, then that many pairs of a type string and an int count, as written by
		// writeToParcel.
		super(in);
		final int size = in.readInt();
		for (int i = 0; i < size; i++) {
			// The type is looked up from the string that contentType.toString() produced.
			final ContentType type = ContentType.getContentType(in.readString());
			final int currentCount = in.readInt();
			// If a type repeats, the last count read wins.
			mContentCounts.put(type, currentCount);
		}
	}

	/** 
	 * Default constructor for the GetContentCountsResponse class, this is required by Parcelable inheritance
	 */
	public GetContentCountsResponse() {
	}

	/**
	 * Parcelable creator for the GetContentCountsResponse class
	 */
	public static final Parcelable.Creator<GetContentCountsResponse> CREATOR =
			new Parcelable.Creator<GetContentCountsResponse>() {
				@Override
				public GetContentCountsResponse createFromParcel(final Parcel in) {
					return new GetContentCountsResponse(in);
				}

				@Override
				public GetContentCountsResponse[] newArray(final int size) {
					return new GetContentCountsResponse[size];
				}
			};

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		// Pairs follow the map's iteration order. The reader rebuilds a map, so that order does
		// not matter.
		out.writeInt(mContentCounts.size());
		for (final ContentType contentType : mContentCounts.keySet()) {
			out.writeString(contentType.toString());
			// Unboxing here requires every key to map to a non-null count.
			final int count = mContentCounts.get(contentType);
			out.writeInt(count);
		}
	}

	/**
	 * @return The map of content type to number of contents
	 */
	public Map<ContentType, Integer> getContentCounts() {
		return mContentCounts;
	}

	/**
	 * @param map The new map of content type to number of contents
	 */
	public void setContenCounts(final Map<ContentType, Integer> map) {
		mContentCounts = map;
	}

	/**
	 * The field initializer runs after super(in) returns and before the constructor body, so the
	 * map already exists when the Parcel constructor fills it.
	 */
	private Map<ContentType, Integer> mContentCounts = new HashMap<ContentType, Integer>();
}
