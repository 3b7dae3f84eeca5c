package com.amazon.h2settingsfortablet.h2sharingsettings.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.h2settingsfortablet.R;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;

public class Utils {

    private static final String SOFTKEYBAR_SERVICE = "softkeybar";
    private static final String TAG = LogUtils.getTag(Utils.class);

    /**
     * Shows a toast with the default failure message.
     * @param context - activity context to create a toast
     */
    public static void showOperationFailureToast(Context context) {
        // The message is always the default failure string, whatever operation failed.
        Toast.makeText(context, R.string.default_failure_msg, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Returns enum error code in string format.
     * @param errorCode - passed error code
     * @return  string format of error code
     */
    public static String getErrorCodeName(ErrorCode errorCode) {
        // Null passes through so callers can forward a missing code unchanged.
        return (errorCode == null) ? null : errorCode.name();
    }

    /**
     * Returns enum error code in string format.
     * @param errorCode - passed error code
     * @return  string format of error code
     */
    public static String getErrorCodeName(HouseholdError errorCode) {
        // Same as the ErrorCode overload, but for household service errors.
        return (errorCode == null) ? null : errorCode.name();
    }

    /**
     * Returns true if explore by touch is enabled else false.
     */
    public static boolean isExploreByTouchEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        return am.isTouchExplorationEnabled();
    }

    public static String getApkVersionCode(Context context) {
        String versionCode;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionCode is an int, so for example 42 becomes "42".
            versionCode = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to get APK version", e);
            // Null, not an empty string, signals that the version could not be read, so callers
            // must handle null.
            versionCode = null;
        }
        return versionCode;
    }
}
