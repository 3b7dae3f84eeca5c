// Stand-in for the device's cache of cloud-synced settings (com.amazon.dcp.settings.SettingsCache).
// Only the members the app calls, plus the lookup SettingBoolean uses.
package com.amazon.dcp.settings;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads synced settings from the device's global settings, through the context given last.
 */
public final class SettingsCache {

    private static Context sContext;

    private SettingsCache() {
    }

    public static synchronized void setContext(final Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Returns at once: the values are read from the device's settings, which need no first sync.
     */
    public static void waitForInitialSync() {
    }

    /**
     * @return the setting's value, or null when it is not set or no context was given yet
     */
    static synchronized String getValue(final String name) {
        return sContext == null ? null : Settings.Global.getString(sContext.getContentResolver(), name);
    }
}
