package com.amazon.h2settingsfortablet.h2sharingsettings;

import com.amazon.h2settingsfortablet.SettingsActivity;

/**
 * Activity to display the payment info view
 */

public class PaymentInfoActivity extends SettingsActivity {
}
