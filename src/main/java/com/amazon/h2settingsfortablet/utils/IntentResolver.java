/*
 * Chooses the screen that opens for adding a child. It prefers the add-child activity in the
 * TAHOE_PACKAGE_NAME package, and falls back to this app's EditUserActivity when the package
 * manager cannot resolve that activity.
 */
package com.amazon.h2settingsfortablet.utils;

import android.app.Activity;
import android.content.Intent;

import com.amazon.h2settingsfortablet.EditUserActivity;

public class IntentResolver {

    public static Intent resolveAddChildIntent(Activity activity) {
        Intent addChildIntent = new Intent().setClassName(
                IntentConstants.TAHOE_PACKAGE_NAME,
                IntentConstants.TAHOE_ADD_CHILD_ACTIVITY);
        addChildIntent.setAction(IntentConstants.TAHOE_ADD_CHILD_INTENT);
        // resolveActivity returns null when no installed activity matches this explicit component,
        // for example when that package is absent. The fallback intent then carries no action.
        boolean resolvable =
                addChildIntent.resolveActivity(activity.getApplicationContext().getPackageManager()) != null;
        if (!resolvable) {
            addChildIntent = new Intent(activity.getApplicationContext(), EditUserActivity.class);
        }

        return addChildIntent;
    }
}
