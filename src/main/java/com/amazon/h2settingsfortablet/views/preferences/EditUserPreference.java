/*
 * Builds a right-caret row that opens the edit-user screen for the given user. It fixes the title
 * and picks the summary by role.
 */
package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.h2settingsfortablet.R;

public final class EditUserPreference extends Preference {
    public EditUserPreference(final Context context, final AmazonUser user) {
        super(context);
        setWidgetLayoutResource(R.layout.right_caret_widget);
        final Intent intent = new Intent("com.amazon.alta.EDIT_USER");
        // A non-primitive object can only go into the extra under the Parcelable or Serializable
        // overloads, and the receiver reads it back under the same USER key.
        intent.putExtra("USER", user);
        setIntent(intent);
        this.setTitle(R.string.user_settings_edit_profile);
        // Adults and children get different summaries
        if (!user.getRole().isAdult()) {
            this.setSummary(R.string.user_settings_edit_profile_summary);
        } else {
            this.setSummary(R.string.user_settings_adult_edit_profile_summary);
        }
    }
}
