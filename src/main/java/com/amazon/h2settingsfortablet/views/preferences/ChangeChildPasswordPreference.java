/*
 * Builds a right-caret settings row that, when tapped, fires the standard Android set-new-password
 * action for one given user. It passes that user's Android id and a pin_recovery flag as extras,
 * so the screen that receives the action knows which profile to act on.
 */
package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.h2settingsfortablet.R;

/**
 * Preference to reset the PIN of the parent's currently selected child profile.
 */
public final class ChangeChildPasswordPreference extends Preference {
    //******************************* Public Constructors *******************************//
    public ChangeChildPasswordPreference(final Context context, final AmazonUser user) {
        super(context);
        setWidgetLayoutResource(R.layout.right_caret_widget);
        setTitle(R.string.change_child_password_pref_title);
        final Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
        intent.putExtra("userId", user.getAndroidId());
        intent.putExtra("pin_recovery", true);
        setIntent(intent);
    }
}
