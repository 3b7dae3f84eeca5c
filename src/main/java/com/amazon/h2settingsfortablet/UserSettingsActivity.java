package com.amazon.h2settingsfortablet;

/**
 * Activity for one household member's settings page.
 */
public class UserSettingsActivity extends SettingsActivity {
}
