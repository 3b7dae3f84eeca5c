package com.amazon.alta.h2shared.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Provide static helper methods to generically process build configuration information.
 */
public final class BuildUtils {
    private static final String TAG = Utils.getTag(BuildUtils.class);

    /**
     * Disallow instantiation of this class.
     */
    private BuildUtils() {
    }

    /**
     * @param context the context for the build util, required for retrieving app info
     * @return whether the current application is built to be debuggable
     */
    public static boolean isDebuggable(final Context context) {
        boolean isDebuggable = false;

        // Package info is looked up through the application context, so any context of the app
        // gives the same answer.
        final Context appContext = context.getApplicationContext();
        final PackageInfo pi = getPackageInfo(appContext);
        if (pi != null) {
            final ApplicationInfo ai = pi.applicationInfo;
            // Missing package or application info counts as not debuggable rather than throwing.
            final int appInfoFlags = (ai == null) ? 0 : ai.flags;
            isDebuggable = (appInfoFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        return isDebuggable;
    }

    /**
     * @param appContext the application context, required for retrieving app info
     * @return information about this application's package, or null if unable to get the info
     */
    private static PackageInfo getPackageInfo(final Context appContext) {
        // A missing package is logged and mapped to null, which callers must handle.
        PackageInfo pi;
        try {
            pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to getPackageInfo().", e);
            pi = null;
        }
        return pi;
    }
}
