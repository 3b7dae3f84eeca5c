package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom wrapper class for associating a directed id with a JSONObject describing its benefits
 */
public class Beneficiary implements Parcelable {

    private static final String TAG = Beneficiary.class.getName();
    private final String mDirectedId;
    /**
     * Only the keys survive parceling; after a round trip every value is JSONObject.NULL.
     */
    private final JSONObject mBenefitMap;

    protected Beneficiary(@NonNull final Parcel in) {
        this.mDirectedId = in.readString();
        this.mBenefitMap = new JSONObject();
        // The count written first says how many key strings follow.
        final int numKeys = in.readInt();
        for (int i = 0; i < numKeys; i++) {
            final String key = in.readString();
            try {
                // JSONObject.NULL is stored instead of a Java null, because putting null removes
                // the key rather than keeping it.
                mBenefitMap.put(key, JSONObject.NULL);
            } catch (JSONException e) {
                Log.e(TAG, "error copying benefit map from parcel", e);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeString(this.mDirectedId);

        // Get the number of keys in the benefit map
        int numKeys = 0;
        // keys() gives only an iterator, so a separate pass counts them; the count has to be
        // written before the keys themselves.
        final Iterator<String> it = mBenefitMap.keys();
        while (it.hasNext()) {
            numKeys++;
            it.next();
        }

        // Write this number to the parcel so we know how many times to read when unmarshalling
        dest.writeInt(numKeys);

        // Write each key; the values are not parceled
        final Iterator<String> keys = mBenefitMap.keys();
        // Key order does not matter, since the reader only rebuilds the key set.
        while (keys.hasNext()) {
            final String key = keys.next();
            dest.writeString(key);
        }
    }

    public static final Creator<Beneficiary> CREATOR = new Creator<Beneficiary>() {
        @Override
        public Beneficiary createFromParcel(@NonNull final Parcel in) {
            return new Beneficiary(in);
        }

        @Override
        public Beneficiary[] newArray(final int size) {
            return new Beneficiary[size];
        }
    };
}
