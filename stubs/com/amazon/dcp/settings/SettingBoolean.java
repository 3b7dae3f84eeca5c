// Stand-in for a boolean cloud-synced setting (com.amazon.dcp.settings.SettingBoolean). Only the
// members the app calls.
package com.amazon.dcp.settings;

/**
 * A named boolean setting read through SettingsCache, with a default for when it is not set.
 */
public class SettingBoolean {

    private final String mName;
    private final boolean mDefaultValue;

    public SettingBoolean(final String name, final boolean defaultValue) {
        mName = name;
        mDefaultValue = defaultValue;
    }

    /**
     * @return the stored value ("true"/"false" or "1"/"0"), or the default when none is stored
     */
    public boolean getValue() {
        final String value = SettingsCache.getValue(mName);
        if (value == null) {
            return mDefaultValue;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
