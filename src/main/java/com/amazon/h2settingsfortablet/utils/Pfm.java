/*
 * Lists the supported Pfm constants, each bound to a fixed identifier string, and looks a constant
 * up by that identifier.
 */
package com.amazon.h2settingsfortablet.utils;

import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;

/**
 * Enumeration containing the fixed pfms that are supported.
 */
public enum Pfm {
    US("ATVPDKIKX0DER"), UK("A1F83G8C2ARO7P"), DE("A1PA6795UKMFR9"),
    JP("A1VC38T7YXB528"), CA("A2EUQ1WTGCTBG2");

    private String mPfmId;

    private Pfm(String pfmId) {
        this.mPfmId = pfmId;
    }

    private String getPfmId() {
        return this.mPfmId;
    }

    /**
     * Scans the five values in order. An unknown id, or a null one, matches nothing, because
     * equals with a null argument returns false; that case is logged and returns null.
     */
    public static Pfm getPfm(String pfmId) {
        Pfm result = null;
        for(Pfm tempPfm : Pfm.values()) {
            if(tempPfm.getPfmId().equals(pfmId)) {
                result = tempPfm;
                break;
            }
        }
        if (null == result) {
            Log.e(LogUtils.getTag(Pfm.class), "Launched in unsupported PFM");
        }
        return result;
    }
}
