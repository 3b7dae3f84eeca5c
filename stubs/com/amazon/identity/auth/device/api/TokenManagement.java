/*
 * Stands in for the device sign-in library's token and cookie service: gives web cookies for a
 * signed-in account of household-data.json and a domain.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.alta.h2clientservice.HouseholdData;

import java.util.UUID;

/**
 * Web sign-in cookies for an account.
 */
public class TokenManagement {
    private static final String KEY_COOKIES = "com.amazon.identity.auth.device.api.cookiekeys.all";

    public TokenManagement(final Context context) {
    }

    /**
     * Answers with the cookies that sign the account in on the domain; a new session each call.
     */
    public void getCookies(final String directedId, final String domain, final Bundle options,
                           final Callback callback) {
        final Bundle result = new Bundle();
        final boolean ok = domain != null && !domain.isEmpty()
                && HouseholdData.findAccount("directedId", directedId) != null;
        if (ok) {
            final String attributes = "; Domain=" + domain + "; Path=/; Secure; HttpOnly";
            result.putStringArray(KEY_COOKIES, new String[] {
                    "session-id=" + UUID.randomUUID() + attributes,
                    "at-main=" + MAPAccountManager.accessToken(directedId) + attributes,
            });
        } else {
            MAPAccountManager.putError(result, "No cookies for " + directedId + " on " + domain);
        }
        MAPAccountManager.deliver(ok, result, callback);
    }
}
