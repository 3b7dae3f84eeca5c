package com.amazon.sharingservice.android.client.core.lib.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextUtil {
	private static final String TAG = TextUtil.class.getSimpleName();

	/**
	 * Reads the stream to its end and always closes it.
	 */
	public static String convertStreamToString(final InputStream is) {
		// To convert the InputStream to String we use the
		// BufferedReader.readLine()
		// method. We iterate until the BufferedReader return null which means
		// there's no more data to read. Each line will appended to a
		// StringBuilder
		// and returned as String.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		final StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, the last one included, ends with "\n", and "\r\n" endings become
				// "\n": "a\r\nb" gives "a\nb\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read error is logged and not thrown, so the caller gets the text read so far.
			Log.e(TAG,"error reading from input stream", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG,"error while trying to close input stream", e);
			}
		}
		return sb.toString();
	}
}
