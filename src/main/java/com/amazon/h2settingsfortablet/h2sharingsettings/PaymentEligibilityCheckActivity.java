package com.amazon.h2settingsfortablet.h2sharingsettings;

import android.os.Bundle;

import com.amazon.h2settingsfortablet.SettingsActivity;

/**
 * Activity to display the payment eligibility check view, without the action bar
 */

public class PaymentEligibilityCheckActivity extends SettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, so the action bar set up there is hidden for this screen
        // only.
        getActionBar().hide();
    }
}
