package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

/**
 * A preference whose title, when too long to fit on one line,
 * wraps over multiple lines.
 */
public class MultiLinePreference extends Preference {

    public MultiLinePreference(final Context context) {
        super(context);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        
        // The title from the parent is shown in a TextView with the id title
        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        // A layout without android.R.id.title is left untouched. Only the title wraps; the summary
        // keeps its default line settings.
        if (titleView != null) {
            titleView.setSingleLine(false);
        }
    }
}
