/*
 * Holds a contributor, a receiver and a status per content type, and flattens them to a parcel and
 * back. On the way out, keys and statuses become strings through toString; on the way in, they go
 * through getContentType and fromString. Those methods must keep accepting whatever toString
 * produces.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * What one adult (the contributor) shares with the other adult (the receiver): a sharing status
 * per content type. The parcel order is contributor, receiver, a count, then that many pairs of
 * content type key and sharing status.
 */
public class SharingMap implements Parcelable {
    private String mContributorId;
    private String mReceiverId;
    /**
     * Starts as an empty HashMap so that a new or parcel-built object can be filled straight away;
     * the setter can replace it with another map.
     */
    private Map<ContentType, SharingStatus> mContentSharingMap = new HashMap<ContentType, SharingStatus>();

    public SharingMap() {
    }

    /**
     * Reads must follow writeToParcel's order. Keys and statuses travel as their wire strings.
     */
    public SharingMap(final Parcel in) {
        mContributorId = in.readString();
        mReceiverId = in.readString();
        // Example: a map with two entries writes contributor, receiver, 2 and then four strings,
        // so this loop reads two key and status pairs.
        final int size = in.readInt();
        for (int i = 0; i < size; i++) {
            final ContentType type = ContentType.getContentType(in.readString());
            // put replaces a duplicate key, so if two strings parse to the same type the later
            // pair wins and the map ends up smaller than the count.
            mContentSharingMap.put(type, SharingStatus.fromString(in.readString()));
        }
    }

    public String getContributorId() {
        return mContributorId;
    }

    public void setContributorId(final String contributorId) {
        mContributorId = contributorId;
    }

    public String getReceiverId() {
        return mReceiverId;
    }

    public void setReceiverId(final String receiverId) {
        mReceiverId = receiverId;
    }

    /**
     * @return the map itself, so callers may change it in place
     */
    public Map<ContentType, SharingStatus> getContentSharingMap() {
        return mContentSharingMap;
    }

    /**
     * Keeps the given map itself, not a copy.
     */
    public void setContentSharingMap(final Map<ContentType, SharingStatus> contentSharingMap) {
        mContentSharingMap = contentSharingMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mContributorId);
        out.writeString(mReceiverId);
        // The count goes before the pairs because the reader needs it to know how many follow.
        out.writeInt(mContentSharingMap.size());
        // HashMap iteration order is unspecified, so the order of pairs in the parcel can vary;
        // the reader builds a map and does not depend on it.
        for (final Map.Entry<ContentType, SharingStatus> entry : mContentSharingMap.entrySet()) {
            out.writeString(entry.getKey().toString());
            out.writeString(entry.getValue().toString());
        }
    }

    public static final Parcelable.Creator<SharingMap> CREATOR = new Parcelable.Creator<SharingMap>() {
        @Override
        public SharingMap createFromParcel(final Parcel in) {
            return new SharingMap(in);
        }

        @Override
        public SharingMap[] newArray(final int size) {
            return new SharingMap[size];
        }
    };
}
