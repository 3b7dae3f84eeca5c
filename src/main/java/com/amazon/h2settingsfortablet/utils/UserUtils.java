package com.amazon.h2settingsfortablet.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.dcp.settings.SettingsCache;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import java.util.Collection;

/**
 * A Utils class containing useful utility functions.
 */
public class UserUtils {

    private static final String TAG = Utils.getTag(UserUtils.class);
    /**
     * Kept in a static field after the first call, so later calls reuse it whatever context they
     * pass; callers pass the application context because it outlives them.
     */
    private static MAPAccountManager mMapAccountManager;

    public static String getUserName(final AmazonUser user) {
        return user == null ? null : user.getName();
    }

    /**
     * Get the user directed id of the user that is currently logged into this device
     * @return the user directed id of the user logged into this device.
     */
    public static String getActiveUserDirectedId(final Context applicationContext) {
        if (mMapAccountManager == null) {
            mMapAccountManager = new MAPAccountManager(applicationContext);
        }
        return mMapAccountManager.getAccount();
    }

    /**
     * Return the user with id userDirectedId from the list of users returned. If no
     * match found, return null.
     * @param users the list of users
     * @param userDirectedId the directed id of the user to extract
     * @return the Amazon user with id userDirectedId or null if the id is not found in users.
     */
    public static AmazonUser getUser(final Collection<AmazonUser> users,
                                     final String userDirectedId) {
        if (users == null) {
            Log.e(TAG, "users list is null");
            return null;
        }

        // Matched by directed id; the first match in iteration order is returned if ids repeat.
        for (AmazonUser user : users) {
            if (user.getDirectedId().equals(userDirectedId)) {
                return user;
            }
        }

        return null;
    }

    /**
     * Return any user from the list of users except from the user indexed by its directedID
     * equals to userDirectedId.
     * @param adultUsers The list of users returned
     * @param userDirectedId the current maps user directed Id
     * @return the other user, or null if there is none
     */
    public static AmazonUser getOtherAdultUser(final Collection<AmazonUser> adultUsers,
                                               final String userDirectedId) {

        if (adultUsers == null) {
            Log.e(TAG, "Users are null");
            return null;
        }

        if (userDirectedId == null) {
            Log.e(TAG, "Directed id is null");
            return null;
        }

        // Returns the first user whose id differs; with more than two adults, which one is
        // returned depends on the collection's iteration order.
        for (AmazonUser user : adultUsers) {
            if (!userDirectedId.equals(user.getDirectedId())) {
                return user;
            }
        }

        return null;
    }

    /**
     * Return the PFM value belonging to the user currently logged-on into this device.
     * @return the PFM string
     */
    public static String getUserPFM(Context context) {

        // The settings cache is given this context and waits for its initial sync before the
        // attribute store is read.
        SettingsCache.setContext(context);
        SettingsCache.waitForInitialSync();

        final CustomerAttributeStore cas = CustomerAttributeStore.getInstance(context);
        // Reads PFM for the current MAP account; no attribute bundle gives null, otherwise its
        // value or the attribute's default.
        final Bundle pfmAttribute = cas.peekAttribute(new MAPAccountManager(context).getAccount(),
                "PFM");
        return pfmAttribute == null ? null : CustomerAttributeStore
                .getValueOrAttributeDefault(pfmAttribute);
    }
}
