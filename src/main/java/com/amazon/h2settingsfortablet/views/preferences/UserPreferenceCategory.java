package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;

import com.amazon.h2settingsfortablet.R;

/**
 * A {@link PreferenceCategory} that uses the user preference category layout.
 */
public class UserPreferenceCategory extends PreferenceCategory {

    /**
     * Constructor that sets the category layout.
     *
     * @param context The Context this is associated with.
     */
    public UserPreferenceCategory(final Context context) {
        // Setting the layout in the constructor makes it apply to every view this category
        // creates.
        super(context);

        setLayoutResource(R.layout.user_preference_catogory);
    }

}
