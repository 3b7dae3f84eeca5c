/*
 * Holds the HTTP status numbers the client compares against, plus a success test.
 */
package com.amazon.sharingservice.android.client.core.lib.config;

public class SharingServiceHttpStatus {
    public static final int FAILURE = 500;
    public static final int UNAUTHORIZED = 401;
    public static final int BAD_REQUEST = 400;
    public static final int OK = 200;

    /**
     * Any 2xx counts, e.g. 204 passes while 199 and 300 fail.
     */
    public static boolean isSucceeded(final int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }
}
