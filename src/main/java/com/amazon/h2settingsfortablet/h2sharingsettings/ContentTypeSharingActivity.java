package com.amazon.h2settingsfortablet.h2sharingsettings;

import com.amazon.h2settingsfortablet.SettingsActivity;

/**
 * Activity for choosing which content types to share
 */
public class ContentTypeSharingActivity extends SettingsActivity {
    
}
