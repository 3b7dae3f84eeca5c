/*
 * Gathers the MAP, Android user and configuration helpers into one object, so user and profile
 * lookups can combine account state, device users and household settings; it only stores the three
 * instances passed in.
 */
package com.amazon.alta.h2shared.helpers;

import androidx.annotation.NonNull;

import com.amazon.alta.h2shared.utils.Utils;

/**
 * Wrapper class to provide access to the user accounts and profiles on this device.
 */
public class UserHelper {
    private static final String TAG = Utils.getTag(UserHelper.class);

    private final MAPHelper mMAPHelper;
    private final AndroidUserHelper mAndroidUserHelper;
    private final ConfigHelper mConfigHelper;

    public UserHelper(@NonNull final MAPHelper mapHelper,
                      @NonNull final AndroidUserHelper androidUserHelper,
                      @NonNull final ConfigHelper configHelper) {
        mMAPHelper = mapHelper;
        mAndroidUserHelper = androidUserHelper;
        mConfigHelper = configHelper;
    }
}
