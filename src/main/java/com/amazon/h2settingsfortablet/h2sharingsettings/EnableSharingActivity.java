package com.amazon.h2settingsfortablet.h2sharingsettings;

import com.amazon.h2settingsfortablet.SettingsActivity;

/**
 * Activity for enabling sharing
 */

public class EnableSharingActivity extends SettingsActivity {

}
