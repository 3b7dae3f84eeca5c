/*
 * Stands in for the device sign-in library's store of device values (device type, serial number),
 * read from the "device" table of household-data.json.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

import com.amazon.alta.h2clientservice.HouseholdData;

import org.json.JSONObject;

/**
 * Values that describe this device.
 */
public final class DeviceDataStore {
    private static DeviceDataStore sInstance;
    private final JSONObject mValues;

    private DeviceDataStore() {
        mValues = HouseholdData.load().optJSONObject("device");
    }

    public static synchronized DeviceDataStore getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new DeviceDataStore();
        }
        return sInstance;
    }

    /**
     * @throws DeviceDataStoreException when the device has no value for the key
     */
    public String getValue(final String key) throws DeviceDataStoreException {
        final String value = (mValues == null) ? null : mValues.optString(key, null);
        if (value == null) {
            throw new DeviceDataStoreException("No device value for " + key);
        }
        return value;
    }
}
