/*
 * Names the two outcomes of setting the one-click card and turns a string back into one of them.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

/**
 * The outcome of setting a household's one-click payment card.
 */
public enum SetOneClickPaymentInstrumentReturnCode {
    SUCCESS, FAILURE;

    /**
     * Finds the code by its name(); null or an unknown name gives FAILURE.
     */
    public static SetOneClickPaymentInstrumentReturnCode fromStringReturnCode(final String name) {
        // Matching is exact and case-sensitive, so "success" or " SUCCESS" also ends up as
        // FAILURE.
        for (SetOneClickPaymentInstrumentReturnCode code : values()) {
            if (code.name().equals(name)) {
                return code;
            }
        }
        return FAILURE;
    }
}
