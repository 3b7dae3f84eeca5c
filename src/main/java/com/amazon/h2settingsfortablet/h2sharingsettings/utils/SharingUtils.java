package com.amazon.h2settingsfortablet.h2sharingsettings.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for building and reading sharing agreement maps.
 */
public class SharingUtils {
    private static final String TAG = LogUtils.getTag(SharingUtils.class);

    public enum SharingType {
        CONTENT ("CONTENT"),
        WALLET ("WALLET"),
        WARM_SEAT ("WARM_SEAT");

        private String mSharingStr;

        SharingType(String sharingStr) {
            mSharingStr = sharingStr;
        }

        /**
         * Returns the key used in agreement maps, which is identical to the constant name.
         */
        public String toString() {
            return mSharingStr;
        }
    }

    /**
     * @param enabled to prepare default set of sharing maps based on mode argument.
     * @return map<string, boolean> the sharing map which contains agreement status of sharing
     */
    public static Map<String, Boolean> prepareDefaultSharingMap(boolean enabled) {
        // Only CONTENT and WALLET are set, both to the same value; e.g. true gives {CONTENT=true,
        // WALLET=true}.
        Map<String, Boolean> sharingMap = new HashMap<>();
        sharingMap.put(SharingType.CONTENT.toString(), enabled);
        sharingMap.put(SharingType.WALLET.toString(), enabled);
        return sharingMap;
    }

    /**
     * Determines whether a sharing is enabled or not.
     * @param type which sharing type is to be checked
     * @param sharingMap the sharing map which contains agreement status of sharing for each type
     * @return true only if specified type is allowed to be shared i.e. 'ENABLED'
     */
    public static boolean isSharingEnabledForType(SharingType type,
                                                  Map<String, Boolean> sharingMap) {
        if (sharingMap == null) {
            Log.i(TAG, "map is null, returning false");
            return false;
        }

        // A missing key counts as disabled, the same as a null map.
        return sharingMap.containsKey(type.toString()) && sharingMap.get(type.toString());
    }
    /**
     * @param enabled to prepare default set of sharing maps based on mode argument.
     * @return map<string, boolean> the sharing map which contains agreement status of sharing
     */
    public static Map<String, Boolean> prepareWarmSeatEnabled(boolean enabled) {
        // WARM_SEAT is kept in its own map, separate from the default CONTENT and WALLET pair.
        Map<String, Boolean> warmSeatEnabled = new HashMap<>();
        warmSeatEnabled.put(SharingType.WARM_SEAT.toString(), enabled);
        return warmSeatEnabled;
    }

}
