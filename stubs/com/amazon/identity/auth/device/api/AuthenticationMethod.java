/*
 * Stands in for the device sign-in library's way of signing a request for one account.
 */
package com.amazon.identity.auth.device.api;

/**
 * Signs requests as one account, in one way.
 */
public class AuthenticationMethod {
    private final String mAccount;
    private final AuthenticationType mType;

    AuthenticationMethod(final String account, final AuthenticationType type) {
        mAccount = account;
        mType = type;
    }

    /**
     * @return the header name and value that sign a request, or null without an account
     */
    String[] header() {
        return mAccount == null ? null
                : new String[] {"x-amz-access-token", MAPAccountManager.accessToken(mAccount)};
    }
}
