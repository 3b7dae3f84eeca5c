/*
 * A value object that moves one device's id, name and shared-content flag between processes: the
 * field constructor builds it, writeToParcel flattens it, and CREATOR rebuilds it through the
 * Parcel constructor.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of a customer's devices and whether it shows content shared by the other adult. The parcel
 * order is id, name, then the flag as a byte 1/0.
 */
public class Device implements Parcelable {
    private String mDeviceId;
    private String mDeviceName;
    private boolean mDisplaysSharedContent;

    public Device(final String deviceId, final String deviceName, final boolean displaysSharedContent) {
        mDeviceId = deviceId;
        mDeviceName = deviceName;
        mDisplaysSharedContent = displaysSharedContent;
    }

    /**
     * Reads must follow writeToParcel's order.
     */
    public Device(final Parcel in) {
        mDeviceId = in.readString();
        mDeviceName = in.readString();
        // Only the byte 1 reads as true; writeToParcel writes nothing but 1 or 0, so the flag
        // comes back exactly as it was sent.
        mDisplaysSharedContent = in.readByte() == 1;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public boolean displaysSharedContent() {
        return mDisplaysSharedContent;
    }

    /**
     * The only field with a setter; the id and name stay fixed after construction.
     */
    public void setDisplaySharedContent(final boolean displaysSharedContent) {
        mDisplaysSharedContent = displaysSharedContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mDeviceId);
        out.writeString(mDeviceName);
        out.writeByte((byte) (mDisplaysSharedContent ? 1 : 0));
    }

    /**
     * Android's Parcelable contract finds this public static field by name to rebuild objects and
     * arrays; newArray only allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(final Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(final int size) {
            return new Device[size];
        }
    };
}
