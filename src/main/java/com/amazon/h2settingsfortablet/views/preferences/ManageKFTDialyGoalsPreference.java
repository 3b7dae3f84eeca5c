/*
 * Builds a right-caret row with a fixed title and summary and a key read from resources. It
 * launches no intent itself, so the screen that finds it by that key must handle taps.
 */
package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;
import android.preference.Preference;

import com.amazon.h2settingsfortablet.R;

public final class ManageKFTDialyGoalsPreference extends Preference {

    //******************************* Public Constructors *******************************//
    public ManageKFTDialyGoalsPreference(final Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.right_caret_widget);
        setTitle(R.string.manage_dialy_goals_title);
        setKey(context.getResources().getString(R.string.manage_dialy_goals_pref_key));
        setSummary(R.string.manage_dialy_goals_summary);
    }
}
