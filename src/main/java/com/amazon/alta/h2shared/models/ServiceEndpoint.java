/*
 * Enumerates H2 endpoints as pairs of stage and marketplace. The NA and EU entries also get a base
 * URL built from protocol, subdomain, domain and port. The AUTO entries use the short constructor,
 * which passes null for every URL part. Values travel between processes as their ordinal and are
 * read back through CREATOR.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * All of the endpoints recognized by H2.
 * <p>
 * Endpoints are parceled by ordinal, so the order of the values should not change.
 */
public enum ServiceEndpoint implements Parcelable {

    /**
     * Beta entries use plain http on port 3000; gamma and prod use https on the default port.
     */
    BETA_NA(ServiceStage.BETA, ServiceMarketplace.NA,
            "http://", "hh2-beta.", "amazon.com", ":3000/"),
    BETA_EU(ServiceStage.BETA, ServiceMarketplace.EU,
            "http://", "hh2-beta.", "amazon.co.uk", ":3000/"),

    GAMMA_NA(ServiceStage.GAMMA, ServiceMarketplace.NA,
            "https://", "hh2-gamma.", "amazon.com", "/"),
    GAMMA_EU(ServiceStage.GAMMA, ServiceMarketplace.EU,
            "https://", "hh2-gamma.", "amazon.co.uk", "/"),

    PROD_NA(ServiceStage.PROD, ServiceMarketplace.NA,
            "https://", "hh2.", "amazon.com", "/"),
    PROD_EU(ServiceStage.PROD, ServiceMarketplace.EU,
            "https://", "hh2.", "amazon.co.uk", "/"),

    BETA_AUTO(ServiceStage.BETA, ServiceMarketplace.AUTO),
    GAMMA_AUTO(ServiceStage.GAMMA, ServiceMarketplace.AUTO),
    PROD_AUTO(ServiceStage.PROD, ServiceMarketplace.AUTO);

    // Individual parameters of this endpoint
    private ServiceStage mStage;
    private ServiceMarketplace mMarketplace;
    private final String mDomain;
    private final String mBaseUrl;

    /**
     * Convenience constructor to generate an endpoint without URL parts
     *
     * @param stage       stage of the endpoint
     * @param marketplace marketplace of the endpoint
     */
    ServiceEndpoint(@NonNull final ServiceStage stage,
                    @NonNull final ServiceMarketplace marketplace) {
        this(stage, marketplace, null, null, null, null);
    }

    ServiceEndpoint(@NonNull final ServiceStage stage,
                    @NonNull final ServiceMarketplace marketplace,
                    @Nullable final String protocol,
                    @Nullable final String subdomain,
                    @Nullable final String domain,
                    @Nullable final String port) {
        this.mStage = stage;
        this.mMarketplace = marketplace;
        this.mDomain = domain;
        this.mBaseUrl = protocol + subdomain + domain + port;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel out, final int flags) {
        out.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<ServiceEndpoint> CREATOR
            = new Parcelable.Creator<ServiceEndpoint>() {
        @Override
        public final ServiceEndpoint createFromParcel(@NonNull final Parcel in) {
            // Decodes the ordinal written by writeToParcel, so sender and receiver need the same
            // constant order; an int outside the range of values() throws
            // ArrayIndexOutOfBoundsException.
            return ServiceEndpoint.values()[in.readInt()];
        }

        @Override
        public final ServiceEndpoint[] newArray(final int size) {
            return new ServiceEndpoint[size];
        }
    };
}
