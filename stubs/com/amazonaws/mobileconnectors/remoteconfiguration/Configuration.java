// Stand-in for a remote configuration snapshot
// (com.amazonaws.mobileconnectors.remoteconfiguration.Configuration). Only the members the app calls.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON configuration. Each read returns a fresh copy, so a reader cannot change it.
 */
public class Configuration {

    private final String mJson;

    Configuration(final JSONObject json) {
        mJson = json.toString();
    }

    public JSONObject getAsJsonObject() {
        try {
            return new JSONObject(mJson);
        } catch (final JSONException e) {
            // mJson was written by JSONObject.toString, so it always parses.
            throw new IllegalStateException(e);
        }
    }

    public String getAsJsonString() {
        return mJson;
    }
}
