/*
 * Shows the settings screen with its fragment frame's left padding set to zero. The base setup
 * runs first, and the frame's top, right and bottom padding are kept as they are.
 */
package com.amazon.h2settingsfortablet;

import android.os.Bundle;
import android.widget.FrameLayout;

public class UsersActivity extends SettingsActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentView = (FrameLayout) findViewById(R.id.fragment_frame);
        contentView.setPadding(0, contentView.getPaddingTop(), contentView.getPaddingRight(), 
                contentView.getPaddingBottom());
    }

}
