/*
 * Builds a right-caret row that starts removal of the given profile and sends the user as the USER
 * extra. Adults and non-adults get different intent actions, and the summary embeds the user's
 * name.
 */
package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.h2settingsfortablet.R;

public final class RemoveUserPreference extends Preference {
    public RemoveUserPreference(final Context context, final AmazonUser user) {
        super(context);
        // Checking the user here gives a clear message, not a NullPointerException later at
        // getRole.
        if (user == null) {
            throw new IllegalArgumentException("Null user argument.");
        }

        setWidgetLayoutResource(R.layout.right_caret_widget);

        final Intent intent;
        if (user.getRole().isAdult()) {
            intent = new Intent("com.amazon.alta.REMOVE_ADULT_USER");
        } else {
            intent = new Intent("com.amazon.alta.REMOVE_USER");
        }
        intent.putExtra("USER", user);
        setIntent(intent);

        setTitle(R.string.user_settings_remove_profile);
        // The user's name fills the format placeholder in the summary string.
        setSummary(context.getResources().getString(R.string.user_settings_remove_profile_summary,
                    user.getName()));
    }
}
