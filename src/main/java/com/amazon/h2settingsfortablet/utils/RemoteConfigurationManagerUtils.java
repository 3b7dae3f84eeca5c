package com.amazon.h2settingsfortablet.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.FileUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for creating and looking up the remote configuration manager; the private
 * constructor keeps the class from being instantiated.
 */
public final class RemoteConfigurationManagerUtils {

    private static final String TAG = LogUtils.getTag(RemoteConfigurationManagerUtils.class);

    /**
     * The arn corresponding to the team-owned AWS Remote Config application that this app
     * should use to access shared remote config properties.
     */
    public static final String APP_CONFIGURATION_ID = "arn:aws:remote-config:REGION:ACCOUNT_ID:appConfig:APP_CONFIG_ID";

    /**
     * The name of the asset file holding the default configuration.
     */
    public static final String DEFAULT_CONFIGURATION_FILE_NAME = "arcusDefaultConfig.json";

    private RemoteConfigurationManagerUtils() {
    }


    /**
     * Creates a new remote configuration manager instance for the application defined by the given
     * identifier, and using the given default configuration for use when no remote configuration
     * exists.
     *
     * @param context                   the context, which must not be {@code null}.
     * @param applicationIdentifier     the identifier of the app for which to create the
     *                                  configuration manager.
     * @param defaultConfigurationResource the name of the asset file holding the JSON-formatted
     *                                  default configuration.
     * @return a new remote configuration manager.
     */
    public static RemoteConfigurationManager createConfigurationManager(final Context context, final String applicationIdentifier,
                                                                        final String defaultConfigurationResource)
            throws IOException, JSONException {
        // A null context is rejected here, before any asset is read.
        if (context == null) {
            throw new NullPointerException("The context may not be null.");
        }

        // The application context is used for both the asset read and the manager, so only the
        // long-lived context is handed on.
        final AssetManager assetManager = context.getApplicationContext().getAssets();
        final JSONObject defaultConfiguration = FileUtils.readJsonFile(assetManager, defaultConfigurationResource);

        return RemoteConfigurationManager.forAppId(context.getApplicationContext(), applicationIdentifier)
                .withDefaultConfiguration(defaultConfiguration)
                .createOrGet();
    }

    /**
     * Returns the manager registered for APP_CONFIGURATION_ID, building it from the default asset
     * file on the first call. Returns null if that build fails on an I/O or JSON error.
     */
    public static RemoteConfigurationManager createOrGetRemoteConfigManager(Context context) {
        RemoteConfigurationManager remoteConfigurationManager = RemoteConfigurationManager.getInstance(APP_CONFIGURATION_ID);
        if(remoteConfigurationManager == null) {
            try {
                // The returned manager is not kept; it is looked up again below, so both paths get
                // it the same way.
                RemoteConfigurationManagerUtils.createConfigurationManager(context, APP_CONFIGURATION_ID, DEFAULT_CONFIGURATION_FILE_NAME);
                remoteConfigurationManager = RemoteConfigurationManager.getInstance(APP_CONFIGURATION_ID);
            } catch(IOException ex) {
                Log.e(TAG, "Unable to initialize configuration manager", ex);
            } catch(JSONException ex) {
                Log.e(TAG, "Unable to initialize configuration manager", ex);
            }
        }
        return remoteConfigurationManager;
    }
}
