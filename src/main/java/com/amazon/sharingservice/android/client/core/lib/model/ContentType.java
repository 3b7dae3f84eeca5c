/*
 * Maps content-type key strings to enum constants, falling back to UNKNOWN with an error log for
 * keys it does not know.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.util.Log;

public enum ContentType {

	/**
	 * APP_AND_GAME's key is APP_AND_GAMES, so lookups must compare keys via toString, not name().
	 */
	EBOOK("EBOOK"), AUDIO_BOOK("AUDIO_BOOK"), APP_AND_GAME("APP_AND_GAMES"), UNKNOWN("UNKNOWN");

	private String mContentTypeKey;
	private static final String TAG = ContentType.class.getSimpleName();

	private ContentType(final String key) {
		this.mContentTypeKey = key;
	}

	@Override
	public String toString() {
		return this.mContentTypeKey;
	}

	/**
	 * Find matching content type enum for Client Side.
	 */
	public static ContentType getContentType(final String contentTypeKey) {
		for (ContentType contentType : ContentType.values()) {
			// Exact, case-sensitive match; a null key matches nothing and ends in UNKNOWN.
			if (contentType.toString().equals(contentTypeKey)) {
				return contentType;
			}
		}
		Log.e(TAG, "cannot find matching content type " + contentTypeKey + ", service side may added this type recently.");
		return UNKNOWN;
	}
}
