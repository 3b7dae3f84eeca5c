// Stand-in for the remote configuration client
// (com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager): one manager per
// app id, holding its configuration and attributes; a sync fetches the app id's configuration from
// the server copy, a JSON file on the class path keyed by app id. Only the members the app calls.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The configuration of one app id. It starts as the default configuration given when the manager
 * was first created.
 */
public class RemoteConfigurationManager {

    private static final String TAG = "RemoteConfigurationManager";
    /** The system property naming the server copy; tests point it at a missing file. */
    public static final String SERVER_PROPERTY = "remoteconfig.server";
    private static final String DEFAULT_SERVER = "/remote-configuration.json";
    private static final Map<String, RemoteConfigurationManager> INSTANCES =
            new HashMap<String, RemoteConfigurationManager>();

    private final String mAppId;
    private final Attributes mAttributes = new Attributes();
    private volatile Configuration mConfiguration;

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
     * Fetches the app id's configuration from the server copy and reports the outcome to the
     * callback before returning: modified (the manager then holds the fetched configuration),
     * unmodified, or a failure when the server copy cannot be read or has no entry for the app id.
     */
    public void sync(final ConfigurationSyncCallback callback) {
        final String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        Log.i(TAG, "Sync of " + mAppId + " from " + server + " with attributes " + mAttributes);
        final JSONObject fetched;
        // In this stub, sync reads the configuration from a JSON resource on the class path and
        // answers on the calling thread, unlike the real client, which fetches it from the remote
        // configuration service over the network.
        try (InputStream in = RemoteConfigurationManager.class.getResourceAsStream(server)) {
            if (in == null) {
                throw new IOException(server + " is not on the class path");
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            fetched = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8))
                    .getJSONObject(mAppId);
            if (same(fetched, mConfiguration.getAsJsonObject())) {
                callback.onConfigurationUnmodified(mConfiguration);
                return;
            }
        } catch (IOException | JSONException e) {
            callback.onFailure(e);
            return;
        }
        mConfiguration = new Configuration(fetched);
        callback.onConfigurationModified(mConfiguration);
    }

    /**
     * @return whether two JSON values hold the same content, whatever the order of their keys
     */
    private static boolean same(final Object a, final Object b) throws JSONException {
        if (a instanceof JSONObject && b instanceof JSONObject) {
            final JSONObject first = (JSONObject) a;
            final JSONObject second = (JSONObject) b;
            if (first.length() != second.length()) {
                return false;
            }
            for (final Iterator<String> keys = first.keys(); keys.hasNext();) {
                final String key = keys.next();
                if (!second.has(key) || !same(first.get(key), second.get(key))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            final JSONArray first = (JSONArray) a;
            final JSONArray second = (JSONArray) b;
            boolean result = first.length() == second.length();
            for (int i = 0; result && i < first.length(); i++) {
                result = same(first.get(i), second.get(i));
            }
            return result;
        }
        return a.equals(b);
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
