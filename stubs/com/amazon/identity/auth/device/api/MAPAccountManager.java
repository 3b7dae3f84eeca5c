/*
 * Stands in for the device sign-in library's account manager. The device has one signed-in
 * account, the household's owner adult (the account marked "signedIn" in household-data.json).
 * Signing in accepts any address with a non-empty password: a known address gives its account id,
 * an unknown one an id made from the address. Results arrive on the main thread.
 */
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.amazon.alta.h2clientservice.HouseholdData;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Signs accounts in and tells which account the device is registered to.
 */
public class MAPAccountManager {
    static final String KEY_ERROR_CODE = "com.amazon.dcp.sso.ErrorCode";
    static final String KEY_ERROR_MESSAGE = "com.amazon.dcp.sso.ErrorMessage";
    private static final String KEY_ADDRESS = "authAccount";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ACCOUNT_ID = "com.amazon.dcp.sso.property.account.acctId";
    private static final String KEY_ACCESS_TOKEN = "com.amazon.dcp.sso.AddAccount.options.AccessToken";
    private static final String ACCOUNT_ID_PREFIX = "amzn1.account.";

    /**
     * Error codes sent under "com.amazon.dcp.sso.ErrorCode".
     */
    public enum RegistrationError {
        AUTHENTICATION_FAILED(1),
        AUTHENTICATION_CHALLENGED(2);

        private final int mValue;

        RegistrationError(final int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    public MAPAccountManager(final Context context) {
    }

    /**
     * @return the directed id of the account the device is registered to, or null
     */
    public String getAccount() {
        final JSONObject account = HouseholdData.findAccount("signedIn", "true");
        return account == null ? null : account.optString("directedId", null);
    }

    public boolean isDeviceRegistered() {
        return getAccount() != null;
    }

    /**
     * Registers the device to its signed-in account; no screen is shown.
     */
    public void registerAccountWithUI(final Activity activity, final SigninOption option,
                                      final Bundle options, final Callback callback) {
        final String account = getAccount();
        final Bundle result = new Bundle();
        if (account != null) {
            result.putString(KEY_ACCOUNT_ID, account);
            result.putString(KEY_ACCESS_TOKEN, accessToken(account));
        } else {
            putError(result, "No account to register the device to.");
        }
        deliver(account != null, result, callback);
    }

    /**
     * Checks the address ("authAccount") and password of the options.
     */
    public void authenticateAccount(final Bundle options, final Callback callback) {
        final String address = (options == null) ? null : options.getString(KEY_ADDRESS);
        final String password = (options == null) ? null : options.getString(KEY_PASSWORD);
        final boolean ok = address != null && !address.trim().isEmpty()
                && password != null && !password.isEmpty();
        final Bundle result = new Bundle();
        if (ok) {
            final String accountId = accountIdFor(address);
            result.putString(KEY_ACCOUNT_ID, accountId);
            result.putString(KEY_ACCESS_TOKEN, accessToken(accountId));
        } else {
            putError(result, "The address or the password is empty.");
        }
        deliver(ok, result, callback);
    }

    /**
     * As authenticateAccount; the sign-in screen the real library would show is not shown.
     */
    public void authenticateAccountWithUI(final Activity activity, final SigninOption option,
                                          final Bundle options, final Callback callback) {
        authenticateAccount(options, callback);
    }

    /**
     * @return the id of the account with this address; an unknown address gets one made from it
     */
    static String accountIdFor(final String address) {
        final String normalised = address.trim().toLowerCase(Locale.US);
        final JSONObject account = HouseholdData.findAccount("email", normalised);
        return account != null ? account.optString("directedId")
                : ACCOUNT_ID_PREFIX + Integer.toHexString(normalised.hashCode()).toUpperCase(Locale.US);
    }

    /**
     * @return the access token issued to the account: its id, encoded
     */
    static String accessToken(final String accountId) {
        return "Atna|" + Base64.encodeToString(accountId.getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP | Base64.URL_SAFE);
    }

    static void putError(final Bundle result, final String message) {
        result.putInt(KEY_ERROR_CODE, RegistrationError.AUTHENTICATION_FAILED.value());
        result.putString(KEY_ERROR_MESSAGE, message);
    }

    /**
     * Answers on the main thread, after the caller's method has returned.
     */
    static void deliver(final boolean success, final Bundle result, final Callback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
            }
        });
    }
}
