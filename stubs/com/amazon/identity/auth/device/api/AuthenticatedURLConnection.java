/*
 * Stands in for the device sign-in library's signed HTTP connections.
 */
package com.amazon.identity.auth.device.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections that carry the account's access token.
 */
public final class AuthenticatedURLConnection {
    private AuthenticatedURLConnection() {
    }

    public static HttpURLConnection openConnection(final URL url, final AuthenticationMethod method)
            throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        final String[] header = method.header();
        if (header != null) {
            connection.setRequestProperty(header[0], header[1]);
        }
        return connection;
    }
}
