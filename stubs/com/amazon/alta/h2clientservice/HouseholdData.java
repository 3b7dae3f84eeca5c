/*
 * Stands in for the household's records kept in the cloud: reads them from household-data.json
 * (stubs/, on the class path) for the service and sign-in stand-ins.
 */
package com.amazon.alta.h2clientservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the stand-in data file; every call returns a fresh copy.
 */
public final class HouseholdData {
    private HouseholdData() {
    }

    /**
     * @return the whole data file
     */
    public static JSONObject load() {
        try (InputStream in = HouseholdData.class.getResourceAsStream("/household-data.json")) {
            if (in == null) {
                throw new IOException("household-data.json is not on the class path");
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read household-data.json", e);
        }
    }

    /**
     * @return the first entry of "accounts" whose field equals value (ignoring case), or null
     */
    public static JSONObject findAccount(final String field, final String value) {
        final JSONArray accounts = load().optJSONArray("accounts");
        for (int i = 0; accounts != null && value != null && i < accounts.length(); i++) {
            final JSONObject account = accounts.optJSONObject(i);
            if (value.equalsIgnoreCase(account.optString(field, null))) {
                return account;
            }
        }
        return null;
    }
}
