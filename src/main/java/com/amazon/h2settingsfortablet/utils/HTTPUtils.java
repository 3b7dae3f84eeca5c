/*
 * Opens authenticated HTTP connections preset for JSON exchange, and reads a connection's response
 * body or error body into a string. A caller gets a connection from openConnection, reads it with
 * receiveData, and after a failure may pass the same connection to logErrorStream. Both readers
 * log problems instead of throwing, and each closes the stream it opened. Disconnecting is left to
 * the caller, as PrimeUtils does in its finally block.
 */
package com.amazon.h2settingsfortablet.utils;

import android.content.Context;
import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Class that manages the connection to HTTP used to send and
 * receive data.
 */
public class HTTPUtils {

    private static final String TAG = LogUtils.getTag(HTTPUtils.class);
    /**
     * Given in milliseconds and applied to both the connect timeout and the read timeout, so each
     * phase may take up to 60 seconds before failing.
     */
    private static final int NETWORK_CONNECTION_TIMEOUT = 60000;

    public HTTPUtils() {
    }

    /**
     * Single source for both timeouts set in openConnection.
     */
    public static int getTimeoutValue() {
        return NETWORK_CONNECTION_TIMEOUT;
    }

    public static HttpURLConnection openConnection(final URL url, final AuthenticationType type, final Context context, final String accountAlias)
            throws IOException {
        // The factory builds an authentication method for the given account alias and type, and
        // AuthenticatedURLConnection wraps the URL with it.
        final HttpURLConnection connection = AuthenticatedURLConnection.openConnection(url,
                new AuthenticationMethodFactory(context, accountAlias).newAuthenticationMethod(type));
        // Request properties must be set before any stream is opened, because HttpURLConnection
        // throws IllegalStateException once connected; that is why all headers and timeouts are
        // applied here, before the connection is returned.
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("connection", "keep-alive");
        connection.setRequestProperty("x-requested-with", "XMLHttpRequest");
        connection.setRequestProperty("accept", "application/json, text/javascript, */*");
        connection.setRequestProperty("content-encoding", "amz-1.0");
        connection.setConnectTimeout(getTimeoutValue());
        connection.setReadTimeout(getTimeoutValue());

        return connection;
    }

    /**
     * Logs the errorStream of a HTTPUrlConnection that encountered an error
     */
    public static void logErrorStream(final HttpURLConnection connection) {
        String errorStream = "";
        // A null connection is logged and ignored, so callers may pass a connection that was never
        // assigned.
        if (null == connection) {
            Log.e(TAG, "Null connection given to read error stream");
            return;
        }

        InputStream in = null;
        try {
            Log.i(TAG, "Retrieving error Stream from HttpURLConnection");
            in = connection.getErrorStream();
            // getErrorStream gives null when no error body is available, for example when the
            // request did not fail, so the method stops here without the final log line.
            if (null == in) {
                Log.e(TAG, "Error Stream was Null !");
                return;
            }
            // Reads the whole error body into memory and decodes it with the platform default
            // charset.
            errorStream = new String(IOUtils.toByteArray(in));
        } catch (IOException e) {
            Log.e(TAG, "Error while trying to read ErrorStream from HttpURLConnection:" + e.getMessage());
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error while trying to read ErrorStream from HttpURLConnection:" + e.getMessage());
        } finally {
            // closeQuietly accepts the null left by an early failure, so the stream is released on
            // every path.
            IOUtils.closeQuietly(in);
        }
        // Also runs after a caught exception, and then logs the empty initial value.
        Log.e(TAG, "Error Stream retrieved from HttpURLconnection is:" + errorStream);
    }

    /**
     * Method that encapsulates the logic to send/receive data from the opened HTTP connection.
     *
     * @param connection the connection to use for sending/receiving data
     * @return the String representation of the data reply, if any.
     */
    public static String receiveData(final HttpURLConnection connection) {
        String responseText = "";
        if (null == connection) {
            Log.w(TAG, "Received null input parameter for sendAndReceiveData");
            return responseText;
        }

        // getInputStream sends the request if it has not been sent yet, and throws IOException
        // when the connection fails or the server answers with an error status; both cases end in
        // the catch below.
        InputStream in = null;
        try {
            in = connection.getInputStream();
            // The whole body is buffered as one string first; the line-by-line debug logging that
            // follows reads a copy and leaves the returned text unchanged.
            responseText = new String(IOUtils.toByteArray(in));
            final BufferedReader buffReader = new BufferedReader(new StringReader(responseText));
            String dataLine = null;
            while ((dataLine = buffReader.readLine()) != null) {
                Log.d(TAG, dataLine);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOexception in sending and receiving data");
            // Failures return an empty string, never null, so a failed read and an empty body look
            // the same to the caller.
            responseText = "";
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error trying to send/receive data from HttpURLConnection:" + e.getMessage());
            responseText = "";
        } finally {
            IOUtils.closeQuietly(in);
        }
        return responseText;
    }
}
