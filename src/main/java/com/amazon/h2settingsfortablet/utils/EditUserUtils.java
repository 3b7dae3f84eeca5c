/*
 * Decides from intent extras whether the white OOBE theme applies.
 */
package com.amazon.h2settingsfortablet.utils;

import android.os.Bundle;

public class EditUserUtils {

    public static final String THEME_OOBE_WHITE = "White";
    private static final String EXTRA_THEME_COLOR = "color";

    public static boolean isOobeWhiteTheme(Bundle extras) {
        boolean isOobeStyle = false;

        String themeColor = null;
        if(extras != null) {
            themeColor = extras.getString(EXTRA_THEME_COLOR);
        }

        // Calling equals on the constant handles both null extras and a missing color key, and
        // both yield false.
        if (THEME_OOBE_WHITE.equals(themeColor)) {
            isOobeStyle = true;
        }

        return isOobeStyle;
    }
}
