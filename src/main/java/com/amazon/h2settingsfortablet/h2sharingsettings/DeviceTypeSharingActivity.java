package com.amazon.h2settingsfortablet.h2sharingsettings;

import com.amazon.h2settingsfortablet.SettingsActivity;

/**
 * Activity for choosing which device types to share
 */

public class DeviceTypeSharingActivity extends SettingsActivity {
    
}
