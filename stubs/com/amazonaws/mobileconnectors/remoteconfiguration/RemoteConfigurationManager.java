// Stand-in for the remote configuration client
// (com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager): one manager per
// app id, holding its configuration and attributes. Only the members the app calls.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of one app id. It starts as the default configuration given when the manager
 * was first created.
 */
public class RemoteConfigurationManager {

    private static final String TAG = "RemoteConfigurationManager";
    private static final Map<String, RemoteConfigurationManager> INSTANCES =
            new HashMap<String, RemoteConfigurationManager>();

    private final String mAppId;
    private final Attributes mAttributes = new Attributes();
    private final Configuration mConfiguration;

    private RemoteConfigurationManager(final String appId, final JSONObject defaultConfiguration) {
        mAppId = appId;
        mConfiguration = new Configuration(defaultConfiguration);
    }

    /**
     * @return the manager created for the app id, or null if none was created
     */
    public static RemoteConfigurationManager getInstance(final String appId) {
        synchronized (INSTANCES) {
            return INSTANCES.get(appId);
        }
    }

    public static Builder forAppId(final Context context, final String appId) {
        return new Builder(appId);
    }

    public Configuration openConfiguration() {
        return mConfiguration;
    }

    public Attributes openAttributes() {
        return mAttributes;
    }

    /**
     * Fetches the newest configuration for the app id and reports the outcome to the callback
     * before returning. This stand-in has no server copy to fetch, so every sync fails.
     */
    public void sync(final ConfigurationSyncCallback callback) {
        Log.i(TAG, "Sync of " + mAppId + " with attributes " + mAttributes);
        callback.onFailure(new IOException("No remote configuration source for " + mAppId));
    }

    /**
     * Creates the manager of an app id, or gets the one already created.
     */
    public static class Builder {
        private final String mAppId;
        private JSONObject mDefaultConfiguration = new JSONObject();

        Builder(final String appId) {
            mAppId = appId;
        }

        public Builder withDefaultConfiguration(final JSONObject defaultConfiguration) {
            mDefaultConfiguration = defaultConfiguration;
            return this;
        }

        /**
         * @return the existing manager of the app id, which keeps its configuration, or a new one
         *         holding the default configuration
         */
        public RemoteConfigurationManager createOrGet() {
            synchronized (INSTANCES) {
                RemoteConfigurationManager manager = INSTANCES.get(mAppId);
                if (manager == null) {
                    manager = new RemoteConfigurationManager(mAppId, mDefaultConfiguration);
                    INSTANCES.put(mAppId, manager);
                }
                return manager;
            }
        }
    }
}
