/*
 * Reads one value from the remote configuration as a raw JSON value, falling back to a
 * caller-supplied default when the key cannot be read.
 */
package com.amazon.h2settingsfortablet.utils;

import android.content.Context;
import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ArcusHelper {
    private static final String TAG = LogUtils.getTag(ArcusHelper.class);

    /**
     * Gets value from arcus configuration
     * @param arcusKey to retrieve value from arcus configuration
     * @param defaultValue if arcus key is not present
     * @return config value
     */
    public static Object getValueFromConfiguration(String arcusKey, Context context,Object defaultValue) {
        JSONObject configuration = RemoteConfigurationManagerUtils.createOrGetRemoteConfigManager(context)
            .openConfiguration().getAsJsonObject();
        Object value = null;
        try {
            // JSONObject.get throws JSONException for an absent key rather than returning null, so
            // a missing key yields defaultValue. A present key comes back as its stored type, and
            // the caller must cast it.
            value = configuration.get(arcusKey);
            Log.i(TAG, "Value for the key:" + arcusKey + "value: " + value);
        } catch (JSONException e) {
            Log.e(TAG,"JSON exception:"+e.getMessage());
            value = defaultValue;
        }
        return  value;
    }
}
