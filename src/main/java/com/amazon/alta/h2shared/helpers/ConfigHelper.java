package com.amazon.alta.h2shared.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.alta.h2shared.models.SettingsKey;
import com.amazon.alta.h2shared.utils.BuildUtils;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Wrapper class to access configuration settings saved on the device
 */
public class ConfigHelper {
    private static final String TAG = Utils.getTag(ConfigHelper.class);

    private final ContentResolver mContentResolver;
    private final AndroidUserHelper mAndroidUserHelper;
    private final boolean mDebuggable;

    public ConfigHelper(@NonNull final Context context,
                        @NonNull final AndroidUserHelper androidUserHelper) {
        // The application context gives a resolver that is not tied to the lifetime of a
        // shorter-lived caller context.
        final Context appContext = context.getApplicationContext();
        mContentResolver = appContext.getContentResolver();
        mAndroidUserHelper = androidUserHelper;
        // Debuggability is read once at construction and never re-read.
        mDebuggable = BuildUtils.isDebuggable(appContext);
    }

    /**
     * Get the householdId for this device's household from the global settings, or null if it
     * isn't set.
     */
    @Nullable
    public final String getHouseholdId() {
        // Settings.Global is device-wide, not per Android user, so every user on the device reads
        // the same household id.
        return Settings.Global.getString(mContentResolver,
                SettingsKey.HOUSEHOLD_ID.toString());
    }
}
