/*
 * Describes one resource by id, type and catalog strings and moves it across a Parcel. Fields are
 * mutable through setters and stored without checks; the default constructor leaves all three
 * null, which writeString and readString carry through unchanged.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SharableResource implements Parcelable {
	
	private String mResourceId;
	private String mResourceType;
	private String mResourceCatalog;

	public SharableResource() {}
	
	public SharableResource(final String resourceId, final String resourceType, final String resourceCatalog) {
        this.mResourceId = resourceId;
        this.mResourceType = resourceType;
        this.mResourceCatalog = resourceCatalog;
	}

	/**
	 * Reads id, type, catalog in exactly the order writeToParcel writes them; adding a field means
	 * adding it at the same position in both.
	 */
	public SharableResource(final Parcel in) {
		mResourceId = in.readString();
		mResourceType = in.readString();
		mResourceCatalog = in.readString();
	}

    public String getResourceId() {
        return this.mResourceId;
    }

    public void setResourceId(final String resourceId) {
        this.mResourceId = resourceId;
    }

    public String getResourceType() {
        return this.mResourceType;
    }

    public void setResourceType(final String resourceType) {
        this.mResourceType = resourceType;
    }

    public String getResourceCatalog() {
        return this.mResourceCatalog;
    }

    public void setResourceCatalog(final String resourceCatalog) {
        this.mResourceCatalog = resourceCatalog;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(mResourceId);
		out.writeString(mResourceType);
		out.writeString(mResourceCatalog);
	}

	/**
	 * CREATOR is what Parcel uses to rebuild instances and arrays of this class; it must stay
	 * public static and named CREATOR.
	 */
	public static final Parcelable.Creator<SharableResource> CREATOR = new Parcelable.Creator<SharableResource>() {
		public SharableResource createFromParcel(final Parcel in) {
			return new SharableResource(in);
		}

		public SharableResource[] newArray(final int size) {
			return new SharableResource[size];
		}
	};
}
