package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;
import android.preference.Preference;

import com.amazon.h2settingsfortablet.R;

/**
 * A AddUserPreference displays an icon and a title, and is the visual
 * representation of an AddUserPreference. This display is fairly basic;
 * the title field has a specific icon and a text.
 */
public class AddUserPreference extends Preference {

    /**
     * Row for adding a user; the title, and the key, depend only on isAdult.
     */
    public AddUserPreference(final Context context, final boolean isAdult) {
        super(context);

        setLayoutResource(R.layout.add_user_preference);
        setWidgetLayoutResource(R.layout.plus_widget);

        if (isAdult) {
            setTitle(R.string.users_add_adult);
            // The key is the localized title string, so anything that finds this preference by key
            // must read the same resource.
            setKey(context.getResources().getString(R.string.users_add_adult));
        } else {
            setTitle(R.string.users_add_child);
            setKey(context.getResources().getString(R.string.users_add_child));
        }
    }
}
