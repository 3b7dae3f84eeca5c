package com.amazon.h2settingsfortablet.utils;

import android.util.Log;

import com.amazon.alta.h2shared.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility methods for handling sharing bit.
 */
public class SharingBitUtils {
    private static final String TAG = Utils.getTag(SharingBitUtils.class);

    /**
     * Sharing types
     */
    public enum SharingType {
        /**
         * The string is the key in sharing status maps; toString returns it, so changing it
         * changes the map keys read and written elsewhere.
         */
        CONTENT ("CONTENT"),
        WALLET ("WALLET");

        private String mSharingStr;
        SharingType(String sharingType) {
            this.mSharingStr = sharingType;
        }

        @Override
        public final String toString() {
            return this.mSharingStr;
        }
    }

    /**
     * One entry per SharingType, all set to status; e.g. status true gives {CONTENT=true,
     * WALLET=true}.
     */
    public static Map<String, Boolean> prepareDefaultSharingMap(boolean status) {
        final Map<String, Boolean> sharingMap = new HashMap<>();

        for(SharingType sharingType : SharingType.values()) {
            sharingMap.put(sharingType.toString(), status);
        }
        return sharingMap;
    }

    /**
     * Indicates whether sharing is enabled for a particular sharing type from the sharing status
     * map
     * @param sharingType enum that represents sharing type
     * @param map sharing status map
     * @return if sharing is enabled for this sharing type
     */
    public static boolean isSharingEnabledForType(SharingType sharingType,
                                                 Map<String, Boolean> map) {
        boolean sharingEnabled = false;
        if (map == null) {
            Log.i(TAG, "map is null, returning false");
            return false;
        }

        // A missing key reads as disabled, as does a null map.
        if (map.containsKey(sharingType.toString())) {
            sharingEnabled = map.get(sharingType.toString());
        }
        return sharingEnabled;
    }

}
