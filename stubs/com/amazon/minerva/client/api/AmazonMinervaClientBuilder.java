// Stand-in for the builder of the schema-based metrics client
// (com.amazon.minerva.client.api.AmazonMinervaClientBuilder). Only the members the app calls.
package com.amazon.minerva.client.api;

import android.content.Context;

/**
 * Builds an AmazonMinerva client for a region.
 */
public class AmazonMinervaClientBuilder {

    private String mRegion;

    private AmazonMinervaClientBuilder() {
    }

    public static AmazonMinervaClientBuilder standard(final Context context) {
        return new AmazonMinervaClientBuilder();
    }

    public AmazonMinervaClientBuilder withRegion(final String region) {
        mRegion = region;
        return this;
    }

    public AmazonMinerva build() {
        return new AmazonMinerva(mRegion);
    }
}
