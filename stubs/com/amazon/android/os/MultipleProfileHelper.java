/*
 * Stands in for the device's profile helper: which profile (Android user) the app runs in.
 */
package com.amazon.android.os;

import android.os.Process;

/**
 * Profiles of the device.
 */
public final class MultipleProfileHelper {
    /**
     * The profile of the device owner.
     */
    public static final int DEVICE_OWNER_ID = 0;
    /**
     * Android gives each user a range of this many uids.
     */
    private static final int UIDS_PER_USER = 100000;

    private MultipleProfileHelper() {
    }

    /**
     * @return the profile this process runs in
     */
    public static int myProfileId() {
        return Process.myUid() / UIDS_PER_USER;
    }
}
