/*
 * Maps server and client error-code strings to enum constants, with UNKNOWN for any string not
 * listed.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

public enum ErrorCode {

	/**
	 * Server side error code.
	 */
	WARM_SEAT_AUTH_EXPIRED("2000"),

	PAYMENT_INSTRUMENT_TOKEN_ALREADY_IN_RECEIVERS_WALLET("1600"),

	TIME_OUT("503"),
	
	BAD_REQUEST("400"),

	INTERNAL_SERVER_EXCEPTION("500"),

	/**
	 * Client error code
	 */
	NULL_SERVER_RESPONSE("x100"),

	NO_NETWORK("x200"),

	PFM_NOT_SUPPORTED("x300"),
	
	API_NO_MORE_SUPPORTED("x400"),

	UNKNOWN("UNKNOWN");

	private String mStringErrorCode;

	private ErrorCode(final String stringErrorCode) {
		this.mStringErrorCode = stringErrorCode;
	}

	/**
	 * Matches the code string, not the constant name: "503" gives TIME_OUT, while "TIME_OUT",
	 * "x500" or null give UNKNOWN.
	 */
	public static ErrorCode fromString(final String stringErrorCode) {
		for (ErrorCode ec : ErrorCode.values()) {
			if (ec.getStringErrorCode().equals(stringErrorCode)) {
				return ec;
			}
		}
		return UNKNOWN;
	}

	public String getStringErrorCode() {
		return this.mStringErrorCode;
	}
}
