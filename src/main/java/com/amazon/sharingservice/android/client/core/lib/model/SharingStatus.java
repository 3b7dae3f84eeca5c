package com.amazon.sharingservice.android.client.core.lib.model;

/**
 * The content sharing status.
 * SHARE - share
 * anything else - not sharing
 */
public enum SharingStatus {
    SHARE("SHARE"), NOT_SHARE("NOT_SHARE");
    
    private String mStringValue;

    SharingStatus(final String stringValue) {
        this.mStringValue = stringValue;
    }

    @Override
    public String toString() {
        // Returns the wire value used by fromString, not a display label.
        return this.mStringValue;
    }

    /**
     * Find matching sharing status; unknown values map to NOT_SHARE.
     */
    public static SharingStatus fromString(final String sharingStateValue) {
        // Comparison is exact and case-sensitive. Null, "share" and any new server value all fall
        // through to NOT_SHARE.
        for (SharingStatus sharingStatus : SharingStatus.values()) {
            if (sharingStatus.toString().equals(sharingStateValue)) {
                return sharingStatus;
            }
        }
        return NOT_SHARE;
    }
}
