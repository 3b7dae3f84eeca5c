/*
 * Builds two read-only maps from Pfm to Android resource ids once, when the class loads, so that
 * screens can pick their text or bullet list per Pfm.
 */
package com.amazon.h2settingsfortablet.utils;

import com.amazon.h2settingsfortablet.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PfmResourceIdMaps {
    /**
     * Has entries only for US, UK and DE, so a lookup for JP or CA returns null.
     */
    public static Map<Pfm, Integer> ENABLE_SHARING_BULLET_POINTS_ARRAY_RES_MAP;
    public static Map<Pfm, Integer> USERS_SUMMARY_RES_MAP;

    static {
        // The static block fills both fields before any code can read them, and the unmodifiable
        // wrappers make put calls throw.
        createUserSummaryText();
        createEnableSharingBulletPoints();
    }

    private static void createUserSummaryText() {
        final Map<Pfm, Integer> summaryMapTemp = new HashMap<Pfm, Integer>();
        summaryMapTemp.put(Pfm.US, R.string.users_summary);
        summaryMapTemp.put(Pfm.UK, R.string.users_summary);
        summaryMapTemp.put(Pfm.DE, R.string.users_summary);
        // JP and CA share the restricted summary string; US, UK and DE share the standard one.
        summaryMapTemp.put(Pfm.JP, R.string.users_summary_sharing_restricted);
        summaryMapTemp.put(Pfm.CA, R.string.users_summary_sharing_restricted);
        USERS_SUMMARY_RES_MAP = Collections.unmodifiableMap(summaryMapTemp);
    }

    private static void createEnableSharingBulletPoints() {
        final Map<Pfm, Integer> bulletPointMapTemp = new HashMap<Pfm, Integer>();
        bulletPointMapTemp.put(Pfm.US, R.array.enable_sharing_bullet_points_array_us);
        bulletPointMapTemp.put(Pfm.UK, R.array.enable_sharing_bullet_points_array_uk);
        bulletPointMapTemp.put(Pfm.DE, R.array.enable_sharing_bullet_points_array_de);
        ENABLE_SHARING_BULLET_POINTS_ARRAY_RES_MAP = Collections.unmodifiableMap(bulletPointMapTemp);
    }
}
