/*
 * Static checks of the active network. isConnected asks ConnectivityManager about the active
 * network, and showNoWifiDialogIfNecessary builds on it to show AmazonNoWifiDialog and tell the
 * caller whether to skip its request.
 */
package com.amazon.alta.h2shared.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import amazon.dialog.AmazonNoWifiDialog;

/**
 * Network checks used before calls that need the household service to reach the cloud.
 */
public final class NetworkUtils {
    private static final String TAG = Utils.getTag(NetworkUtils.class);

    private NetworkUtils() {
    }

    /**
     * @param context any context of the app
     * @return whether the active network is connected
     */
    public static boolean isConnected(final Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both leave info null, which
        // counts as not connected.
        final NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
        // NetworkInfo.isConnected asks whether a connection exists that can pass data, not just
        // whether a network is available.
        return info != null && info.isConnected();
    }

    /**
     * Shows the no-Wi-Fi dialog when there is no connection.
     *
     * @param context the context to show the dialog in
     * @return true if the dialog was shown, so the caller skips its request
     */
    public static boolean showNoWifiDialogIfNecessary(final Context context) {
        if (isConnected(context)) {
            return false;
        }
        // Showing the dialog does not wait for the user, so the method returns true at once.
        new AmazonNoWifiDialog(context).show();
        return true;
    }
}
