/*
 * Stands in for the device sign-in library's store of account attributes (such as the
 * marketplace, "PFM"), read from each account's "attributes" in household-data.json.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.alta.h2clientservice.HouseholdData;

import org.json.JSONObject;

/**
 * Attributes of the accounts the device knows.
 */
public final class CustomerAttributeStore {
    private static final String KEY_VALUE = "value";
    private static final String KEY_DEFAULT = "default_value";
    private static CustomerAttributeStore sInstance;

    private CustomerAttributeStore() {
    }

    public static synchronized CustomerAttributeStore getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new CustomerAttributeStore();
        }
        return sInstance;
    }

    /**
     * @return the attribute without refreshing it, or null for an unknown account
     */
    public Bundle peekAttribute(final String directedId, final String key) {
        final JSONObject account = HouseholdData.findAccount("directedId", directedId);
        if (account == null) {
            return null;
        }
        final JSONObject attributes = account.optJSONObject("attributes");
        final Bundle result = new Bundle();
        result.putString(KEY_VALUE, attributes == null ? null : attributes.optString(key, null));
        return result;
    }

    /**
     * @return the attribute's value, else its default
     */
    public static String getValueOrAttributeDefault(final Bundle attribute) {
        final String value = attribute.getString(KEY_VALUE);
        return value != null ? value : attribute.getString(KEY_DEFAULT);
    }
}
