/*
 * Builds a right-caret row for managing child content. It sets no intent, only a key read from
 * string resources, so taps do something only where the host screen matches that key.
 */
package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;
import android.preference.Preference;

import com.amazon.h2settingsfortablet.R;

public final class ManageKFTContentPreference extends Preference {

    //******************************* Public Constructors *******************************//
    public ManageKFTContentPreference(final Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.right_caret_widget);
        setTitle(R.string.manage_child_content);
        setKey(context.getResources().getString(R.string.manage_child_content_pref_key));
    }
}
