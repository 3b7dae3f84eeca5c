/*
 * Reads a text asset line by line, joins the lines into one string and parses it as a single JSON
 * object.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.utils;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/** Miscellaneous File Utils. */
public final class FileUtils {
    /** Hide constructor. */
    private FileUtils() {}

    /** Read from an asset JSON file. */
    public static JSONObject readJsonFile(final AssetManager assetMgr, final String fileName)
            throws IOException, JSONException {

        // With no charset given, InputStreamReader decodes using the platform default charset.
        final BufferedReader bufferedReader = new BufferedReader(
                                                  new InputStreamReader(assetMgr.open(fileName)));

        String line;
        final StringBuilder data = new StringBuilder();

        // readLine strips line terminators, so lines are joined with nothing between them.
        while ((line = bufferedReader.readLine()) != null) {
            data.append(line);
        }

        bufferedReader.close();
        // Throws JSONException if the joined text is not one JSON object.
        return new JSONObject(data.toString());
    }
}
