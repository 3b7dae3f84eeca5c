package com.amazon.h2settingsfortablet.views.preferences;

import amazon.fluid.preference.SwitchPreference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.h2settingsfortablet.R;

/**
 * Normal switch functionality, but with the ability to show text over multiple lines,
 * using R.layout.switch_preference as the widget layout.
 */
public class TogglePreference extends SwitchPreference {

    /**
     * Set in the constructor, so the custom switch layout is used for every view this preference
     * creates.
     */
    public TogglePreference(final Context context) {
        super(context);

        setWidgetLayoutResource(R.layout.switch_preference);
    }

    @Override
    protected void onBindView(final View view) {
        // Runs after the parent binds, on every bind, so each TextView in the row ends up
        // multiline with no ellipsis, the switch's own text included.
        super.onBindView(view);

        makeMultiline(view);
    }

    /**
     * Recursively searches through a ViewGroup to find a TextView and sets it to multiline.
     */
    private void makeMultiline(final View view) {
        // Recurses into every ViewGroup, so nested TextViews at any depth are changed, not just
        // direct children.
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int count = 0; count < group.getChildCount(); count++) {
                makeMultiline(group.getChildAt(count));
            }
        } else if (view instanceof TextView) {
            final TextView text = (TextView) view;
            text.setSingleLine(false);
            text.setEllipsize(null);
        }
    }
}
