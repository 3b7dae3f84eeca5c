// Stand-in for the device's screen mode helper (com.amazon.android.view.AmazonScreenModes). Only
// the members the app calls.
package com.amazon.android.view;

import android.view.View;

/**
 * Sets how much of the system bars a view's window shows.
 */
public final class AmazonScreenModes {

    private AmazonScreenModes() {
    }

    /**
     * @param mode 0 shows the system bars; any other mode hides them until the user swipes them in
     */
    public static void setAmazonSystemUi(final View view, final int mode) {
        if (mode == 0) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
