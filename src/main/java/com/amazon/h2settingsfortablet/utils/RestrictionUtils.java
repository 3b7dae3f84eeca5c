package com.amazon.h2settingsfortablet.utils;

import android.content.Context;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

/**
 * This class holds all functions related to restriction manager
 */
public class RestrictionUtils {
    private static final String TAG = RestrictionUtils.class.getSimpleName();
    public static final String KEY_RESTRICTION_PC = "PARENTAL_CONTROL_ON"; //Parental controls
    public static final String CATEGORY_PHOTO = "GALLERY"; //Parental controls category
    public static final String PC_PASSWORD_RESTRICTION_REQUEST_ID
            = "com.amazon.h2settingsfortablet.pcpasswordrequestid";
    /**
     * Broadcast action that carries responses to permission requests.
     */
    public static final String INTENT_PERMISSION_RESPONSE = "android.content.action.PERMISSION_RESPONSE_RECEIVED";
    private static final String BLOCKED_DIALOG_REQUEST_ID =
            "com.amazon.h2settingsfortablet.blockedDialog_REQUEST_ID";
    private static final String BLOCK_DIALOG = "BLOCK_DIALOG";
    private static final String BLOCK_CATEGORY = "BLOCK_CATEGORY";

    /**
     * Checks if any application restriction is set.
     *
     * @param context     Context
     * @param restriction Restriction name to be queried. Can be defined by app developer
     * @return true if requested restriction is found and it is enabled otherwise false
     */
    public static boolean isRestrictionSetForCurrentPackage(Context context,
                                                            String restriction) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);

        final String packageName = context.getPackageName();
        // Reads the restrictions set for this package; a key that is missing or not a boolean
        // counts as not set.
        return getRestrictionValue(userManager.getApplicationRestrictions(packageName),
                restriction);
    }

    /**
     * Checks if add profile option is restricted for the current user.
     *
     * @param context, the context.
     * @return true if adding user profile is blocked, otherwise false.
     */
    public static boolean isProfileCreationBlocked(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Reads the restrictions of the calling user.
        return getRestrictionValue(userManager.getUserRestrictions(), UserManager.DISALLOW_ADD_USER);
    }

    /**
     * Checks if any restriction is set.
     *
     * @param context     Context
     * @param restriction Restriction name to be queried. Can be defined by app developer
     * @param forUser     user on which we need to know if any restriction is set
     * @return true if requested restriction is found and it is enabled otherwise false
     */
    public static boolean isRestrictionSet(Context context, String restriction, UserHandle forUser) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Reads the restrictions of forUser, not of the calling user.
        return getRestrictionValue(userManager.getUserRestrictions(forUser), restriction);
    }

    /**
     * Check whether given key exists in restriction bundle. If not returns false
     * @param restrictionBundle Bundle to be queried
     * @param key               Key to be looked for
     * @return the value of the given key from the bundle, false if key not found, or if bundle is null
     */
    private static boolean getRestrictionValue(Bundle restrictionBundle, String key) {
        return getRestrictionValue(restrictionBundle, key, false);
    }

    /**
     * Returns the value of the given key from the bundle, or the given default value
     * @param restrictionBundle the restriction data
     * @param key the restriction key to lookup
     * @param defaultValue the default value to return if lookup fails
     * @return true if the value exists and is true in the restriction data
     */
    private static boolean getRestrictionValue(Bundle restrictionBundle, String key, boolean defaultValue) {
        // A null bundle is logged and treated as the default, so callers see the restriction as
        // not set.
        if (restrictionBundle == null) {
            //This shouldn't happen. Typically, restriction Bundle will not be null
            Log.e(TAG, "Unexpectedly restriction bundle is null");
            return defaultValue;
        }
        // Bundle.getBoolean returns defaultValue when the key is absent or holds a non-boolean
        // value.
        return restrictionBundle.getBoolean(key, defaultValue);
    }

    /**
     * Returns true if the package manager knows the package. The flag only affects the returned
     * info, which is discarded.
     */
    public static boolean isPackageExisting(Context context, String packageName){
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the restrictions provider to show the blocked dialog through a permission request.
     * Values are stored as strings, so "true" is a string, not a boolean. No result is read here.
     */
    public static void showBlockedByDeviceAdminMessage(Context context, String category) {
        RestrictionsManager restrictionsManager = (RestrictionsManager)context.getSystemService(Context.RESTRICTIONS_SERVICE);
        PersistableBundle offlineRequest = new PersistableBundle();
        offlineRequest.putString(BLOCK_DIALOG, "true");
        offlineRequest.putString(BLOCK_CATEGORY, category);
        restrictionsManager.requestPermission(RestrictionsManager.ACTION_REQUEST_PERMISSION, BLOCKED_DIALOG_REQUEST_ID, offlineRequest);
    }

}
