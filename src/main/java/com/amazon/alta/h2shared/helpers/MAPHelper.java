/*
 * Wraps the MAP account manager, multiple-account manager and customer attribute store that the
 * caller injects, and exposes the current account and a one-step registration check. The three
 * instances are kept as given and never created here, so how they are configured is up to whoever
 * constructs this helper.
 */
package com.amazon.alta.h2shared.helpers;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.DefaultCallback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.api.SigninOption;

import java.util.concurrent.TimeUnit;

/**
 * Wrapper class to provide access to the Amazon MAP SDK
 */
public class MAPHelper {
    private static final String TAG = Utils.getTag(MAPHelper.class);
    private static final TimeUnit MAP_TIMEOUT_UNIT = TimeUnit.SECONDS;

    private final MAPAccountManager mMAPAccountManager;
    private final MultipleAccountManager mMultipleAccountManager;
    private final CustomerAttributeStore mCustomerAttributeStore;

    public MAPHelper(@NonNull final MAPAccountManager mapAccountManager,
                     @NonNull final MultipleAccountManager multipleAccountManager,
                     @NonNull final CustomerAttributeStore customerAttributeStore) {
        mMAPAccountManager = mapAccountManager;
        mMultipleAccountManager = multipleAccountManager;
        mCustomerAttributeStore = customerAttributeStore;
    }

    /**
     * @return The currently authenticated MAP account.
     */
    @Nullable
    public final String getAccount() {
        // Passes the manager's result through unchanged, including null.
        return mMAPAccountManager.getAccount();
    }

    /**
     * Register this device with MAP through the sign-in UI if it isn't registered yet.
     */
    public final void ensureDeviceRegistration(@NonNull final Activity activity,
                                               @NonNull final DefaultCallback callback) {
        // When the device is already registered nothing happens and the callback is never invoked,
        // so callers must not wait on it in that case.
        if (!mMAPAccountManager.isDeviceRegistered()) {
            Log.i(TAG, "Using MAPAccountManager to invoke registration with UI.");
            // Opens the sign-in UI over the given activity with no options bundle; the outcome
            // arrives later through the callback, not as a return value.
            mMAPAccountManager.registerAccountWithUI(activity,
                    SigninOption.MyAccountSignin,
                    null,
                    callback);
        }
    }
}
