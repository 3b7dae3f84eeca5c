/*
 * Parcels with an empty payload: writeToParcel adds no bytes, and CREATOR reads none and returns a
 * fresh instance each time.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A list of gated resources for ISharingServiceAndroidProxy.setGatedResources. No caller builds or
 * reads one, so it carries nothing and parcels as empty.
 */
public class ResourcesGatingMap implements Parcelable {

    public ResourcesGatingMap() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Anything written here needs a matching read in createFromParcel, or the values that follow
     * in the same parcel would be misread.
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
    }

    public static final Parcelable.Creator<ResourcesGatingMap> CREATOR = new Parcelable.Creator<ResourcesGatingMap>() {
        @Override
        public ResourcesGatingMap createFromParcel(final Parcel in) {
            return new ResourcesGatingMap();
        }

        @Override
        public ResourcesGatingMap[] newArray(final int size) {
            return new ResourcesGatingMap[size];
        }
    };
}
