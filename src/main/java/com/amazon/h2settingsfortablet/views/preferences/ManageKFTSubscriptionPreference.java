/*
 * Builds a right-caret subscription row that launches no intent and is identified by a key read
 * from string resources.
 */
package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;
import android.preference.Preference;

import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.utils.H2Utils;

public final class ManageKFTSubscriptionPreference extends Preference {

    //******************************* Public Constructors *******************************//
    public ManageKFTSubscriptionPreference(final Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.right_caret_widget);
        // The title resource is chosen once here from the H2Utils check on the context and is not
        // re-evaluated later.
        setTitle(H2Utils.shouldChangeFreeTimeToTreehouse(context) ? R.string.manage_free_time_subscription_title_treehouse
                : R.string.manage_free_time_subscription_title );
        setKey(context.getResources().getString(R.string.manage_free_time_subscription_pref_key));
        // The loading summary stays until some caller sets a new summary on this preference.
        setSummary(R.string.manage_free_time_subscription_summary_loading);
    }
}
