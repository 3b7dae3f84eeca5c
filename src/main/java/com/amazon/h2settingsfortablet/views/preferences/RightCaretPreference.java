/*
 * Base preference that shows a caret image in its widget area and dims it when the row is
 * disabled. setEnabled records the state and, if a view is already bound, updates the caret at
 * once. onBindView finds the caret again on every bind and reapplies its visibility and alpha, so
 * recycled views match the current state.
 */
package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.amazon.h2settingsfortablet.R;

/**
 * Base class for a Preference with right caret for the right anchor.
 */
public class RightCaretPreference extends Preference {
    private boolean mRightAnchorVisible = true;
    private boolean mRightAnchorEnabled = true;
    /**
     * This stays null until the first onBindView, so setEnabled must check it before use.
     */
    private ImageView mRightAnchor;

    //******************************* Public Constructors *******************************//
    public RightCaretPreference(final Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.right_caret_widget);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        mRightAnchor = (ImageView) view.findViewById(R.id.right_anchor);
        if (mRightAnchorVisible) {
            mRightAnchor.setVisibility(View.VISIBLE);
            setRightAnchorAlpha();
        } else {
            mRightAnchor.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        mRightAnchorEnabled = enabled;
        super.setEnabled(mRightAnchorEnabled);
        if (mRightAnchor != null) {
            setRightAnchorAlpha();
        }
    }

    private void setRightAnchorAlpha() {
        if (mRightAnchorEnabled) {
            // 255 is fully opaque, while 75 out of 255 leaves the disabled caret about 29 percent
            // opaque.
            mRightAnchor.setImageAlpha(255);
        } else {
            mRightAnchor.setImageAlpha(75);
        }
    }
}
