// Stand-in for the device's household settings helper (com.amazon.android.util.HouseholdUtils):
// the per-user camera feature switch. Only the members the app calls.
package com.amazon.android.util;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Keeps each user's camera feature switch in the secure settings, one entry per Android user id.
 * A user with no entry has the camera features on.
 */
public final class HouseholdUtils {

    private static final String CAMERA_FEATURE_KEY = "household_camera_feature_enabled_";

    private HouseholdUtils() {
    }

    public static boolean isCameraFeatureEnabled(final ContentResolver resolver, final int userId) {
        return Settings.Secure.getInt(resolver, CAMERA_FEATURE_KEY + userId, 1) == 1;
    }

    public static void setCameraFeature(final ContentResolver resolver, final boolean enabled,
            final int userId) {
        Settings.Secure.putInt(resolver, CAMERA_FEATURE_KEY + userId, enabled ? 1 : 0);
    }
}
