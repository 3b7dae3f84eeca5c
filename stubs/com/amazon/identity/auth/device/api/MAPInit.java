/*
 * Stands in for the device sign-in library's start-up entry point.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * Start-up of the sign-in library for a process.
 */
public final class MAPInit {
    private static MAPInit sInstance;

    private MAPInit() {
    }

    public static synchronized MAPInit getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new MAPInit();
        }
        return sInstance;
    }

    /**
     * Starts the library; this stand-in reads its accounts when asked, so there is nothing to do.
     */
    public void initialize() {
    }
}
