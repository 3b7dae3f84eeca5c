// Stands in for the Prime benefits web endpoint that PrimeUtils asks (GET
// <base>benefits/authenticated-customer/benefits): a small HTTP server on this machine that answers
// from its own member list, the adults marked "prime" under "sharing" in household-data.json.
package com.amazon.benefits;

import android.util.Base64;
import android.util.Log;

import com.amazon.alta.h2clientservice.HouseholdData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Answers a signed request for the customer's benefits: a member gets the benefit type asked
 * for, anyone else none; a request without a known account's token is refused.
 */
public final class BenefitsEndpoint {
    private static final String TAG = "BenefitsEndpoint";
    private static final String PATH = "benefits/authenticated-customer/benefits";
    private static final String TOKEN_PREFIX = "Atna|";
    private static HttpServer sServer;

    private final Set<String> mAccounts = new HashSet<String>();
    private final Set<String> mMembers = new HashSet<String>();

    private BenefitsEndpoint() throws JSONException {
        final JSONObject data = HouseholdData.load();
        final JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            mAccounts.add(accounts.getJSONObject(i).getString("directedId"));
        }
        final JSONObject sharing = data.getJSONObject("sharing");
        for (final Iterator<String> ids = sharing.keys(); ids.hasNext(); ) {
            final String id = ids.next();
            if (sharing.getJSONObject(id).optBoolean("prime")) {
                mMembers.add(id);
            }
        }
    }

    /**
     * Listens on the loopback port that the base URL names, once per process.
     *
     * @param baseUrl the endpoint base the app is set to, e.g. http://127.0.0.1:port/us/
     */
    public static synchronized void start(final String baseUrl) {
        if (sServer != null) {
            return;
        }
        try {
            final BenefitsEndpoint endpoint = new BenefitsEndpoint();
            final HttpServer server = HttpServer.create(
                    new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
            server.createContext("/", endpoint::answer);
            server.start();
            sServer = server;
        } catch (BindException e) {
            Log.i(TAG, "The port of " + baseUrl + " is served already");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot serve " + baseUrl, e);
        }
    }

    private void answer(final HttpExchange exchange) throws IOException {
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        final String account = account(exchange.getRequestHeaders().getFirst("x-amz-access-token"));
        final String benefitType = query.get("benefitTypes");
        int status = 200;
        final JSONObject body = new JSONObject();
        try {
            if (!"GET".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith(PATH)) {
                status = 404;
                body.put("message", "no such resource");
            } else if (account == null || !mAccounts.contains(account)) {
                status = 401;
                body.put("message", "not signed in");
            } else if (benefitType == null || query.get("deviceType") == null || query.get("m") == null) {
                status = 400;
                body.put("message", "benefitTypes, deviceType and m are required");
            } else {
                final JSONArray benefits = new JSONArray();
                if (mMembers.contains(account)) {
                    benefits.put(new JSONObject().put("benefitType", benefitType).put("marketplaceId", query.get("m")));
                }
                body.put("benefits", benefits);
            }
        } catch (JSONException e) {
            status = 500;
        }
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The account id that the sign-in stand-in encoded in the access token, or null. */
    private static String account(final String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX)) {
            return null;
        }
        try {
            return new String(Base64.decode(token.substring(TOKEN_PREFIX.length()), Base64.URL_SAFE),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> query(final String rawQuery) {
        final Map<String, String> values = new HashMap<String, String>();
        for (final String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0 && equals < pair.length() - 1) {
                values.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return values;
    }
}
