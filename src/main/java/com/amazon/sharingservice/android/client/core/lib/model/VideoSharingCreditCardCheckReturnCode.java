/*
 * Lists the possible results of the payment card check for video sharing and parses a result name
 * back into one of them.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

/**
 * The outcome of checking whether a household's payment cards allow video sharing.
 */
public enum VideoSharingCreditCardCheckReturnCode {
    ELIGIBLE_FOR_VIDEO_SHARING, REQUIRE_TO_ADD_CREDIT_CARD, REQUIRE_TO_COPY_CREDIT_CARD,
    WALLET_SHARING_NOT_ENABLED, COR_NOT_MATCH, COR_NOT_SET, COR_NOT_SUPPORTED, NO_STATE;

    /**
     * Finds the code by its name(); null or an unknown name gives NO_STATE.
     */
    public static VideoSharingCreditCardCheckReturnCode fromStringReturnCode(final String name) {
        // The match is exact and case-sensitive, so "eligible_for_video_sharing" gives NO_STATE;
        // because NO_STATE is also a real value, a caller cannot tell an unknown string from a
        // genuine NO_STATE.
        for (VideoSharingCreditCardCheckReturnCode code : values()) {
            if (code.name().equals(name)) {
                return code;
            }
        }
        return NO_STATE;
    }
}
