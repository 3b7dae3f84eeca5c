package com.amazon.alta.h2shared.models;

import java.util.Arrays;
import java.util.List;

/**
 * Marketplaces supported by the relevant endpoints
 */
public enum ServiceMarketplace {

    // Marketplace ids belonging to each region
    NA("ATVPDKIKX0DER"),
    EU("A1F83G8C2ARO7P", "A1PA6795UKMFR9"),
    /**
     * Passes no ids, so its list is empty rather than null.
     */
    AUTO;

    // List of marketplaces included in the region, or empty if none
    private List<String> mPFMs;

    ServiceMarketplace(final String... pfms) {
        // Arrays.asList gives a fixed-size list that cannot grow or shrink.
        mPFMs = Arrays.asList(pfms);
    }
}
