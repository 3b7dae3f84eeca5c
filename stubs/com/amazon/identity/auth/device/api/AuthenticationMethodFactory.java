/*
 * Stands in for the device sign-in library's factory of request signers.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * Makes request signers for one account.
 */
public class AuthenticationMethodFactory {
    private final String mAccountAlias;

    public AuthenticationMethodFactory(final Context context, final String accountAlias) {
        mAccountAlias = accountAlias;
    }

    public AuthenticationMethod newAuthenticationMethod(final AuthenticationType type) {
        return new AuthenticationMethod(mAccountAlias, type);
    }
}
