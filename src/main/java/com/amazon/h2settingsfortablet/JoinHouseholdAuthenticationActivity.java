package com.amazon.h2settingsfortablet;

/**
 * Activity for signing an adult in to join or share with the household.
 */
public class JoinHouseholdAuthenticationActivity extends SettingsActivity {
}
