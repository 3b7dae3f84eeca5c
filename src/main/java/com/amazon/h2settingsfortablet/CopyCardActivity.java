package com.amazon.h2settingsfortablet;

/**
 * Activity for copying a payment card to the household.
 */
public class CopyCardActivity extends SettingsActivity {
}
