/*
 * Holds the string constants this app uses as intent actions, explicit component names and extra
 * keys when it launches settings screens or passes data between them. Sender and receiver must use
 * exactly these strings, because intents match actions and look up extras by exact value.
 */
package com.amazon.h2settingsfortablet.utils;

public class IntentConstants {
    /**
     * Values that differ from their constant names, such as this one or
     * EXTRA_KFT_TARGETTED_ADULT_DIRECTED_ID, must be matched by value, not by name, in any other
     * component that reads them.
     */
    public static final String HANDOVER_PROMPT_BEFORE_LOGIN = "com.amazon.h2settingsfortablet.HANDOVER_PROMPT";
    public static final String HANDOVER_PROMPT_AFTER_LOGIN = "com.amazon.h2settingsfortablet.HANDOVER_PROMPT_AFTER_LOGIN";
    public static final String CHILD_SETTINGS_INTENT = "com.amazon.tahoe.settings.CHILD_SETTINGS";
    public static final String SECONDARY_ADULT_ODAC_INTENT = "com.amazon.kindle.otter.settings.SECONDARY_ADULT_ODAC";
    /**
     * Same value as the platform's Settings.ACTION_SETTINGS, the main system settings screen.
     */
    public static final String SETTINGS_INTENT = "android.settings.SETTINGS";
    /**
     * Shares its value with SET_PIN_INTENT, so intents built from either constant are identical.
     */
    public static final String LOCKSCREEN_INTENT = "com.android.settings.ACTION_LOCK_SCREEN";
    public static final String EXTRA_ENABLE_SHARING_AUTH = "enable_sharing_auth";
    public static final String PARENTAL_CONTROL_AUTHENTICATED = "PARENTAL_CONTROL_AUTHENTICATED";
    public static final String EXTRA_EXISTING_ADULT = "existing_adult";
    public static final String EXTRA_IMPORTED_CHILD_LIST = "imported_child_ids";
    public static final String EXTRA_KFT_TARGETTED_ADULT_DIRECTED_ID = "targetAdultDirectedId";
    public static final String SET_PIN_INTENT = "com.android.settings.ACTION_LOCK_SCREEN";
    /**
     * Same value as DevicePolicyManager.ACTION_SET_NEW_PASSWORD, which opens the platform screen
     * for choosing a new screen lock.
     */
    public static final String CHANGE_LOCKSCREEN_INTENT = "android.app.action.SET_NEW_PASSWORD";
    public static final String EXTRA_SETUP_DIALOG_STATE = "setup_dialog_state";
    public static final String EXTRA_SHOW_SETUP_DIALOG = "show_setup_dialog";
    public static final String HOUSEHOLD_SETTINGS_INTENT = "com.amazon.alta.HOUSEHOLD_SETTINGS";
    public static final String HOUSEHOLD_USER_SETTINGS_INTENT = "com.amazon.alta.USER_SETTINGS";
    /**
     * Fully qualified activity class names, meant to be paired with TAHOE_PACKAGE_NAME through
     * setClassName, as IntentResolver does for the add-child screen.
     */
    public static final String TAHOE_CHILD_SETTINGS_ACTIVITY = "com.amazon.tahoe.settings.ChildSettingsActivity";
    public static final String TAHOE_ADD_CHILD_ACTIVITY = "com.amazon.tahoe.settings.household.HouseholdSettingsAddChildActivity";
    public static final String TAHOE_ADD_CHILD_INTENT = "com.amazon.tahoe.settings.ADD_CHILD";
    public static final String KFT_WHITELISTING_INTENT = "com.amazon.tahoe.action.KSM_WHITELISTING";
    public static final String KFT_WHITELISTING_INTENT_UNPROTECTED = "com.amazon.tahoe.settings.KSM_WHITELISTING_UNPROTECTED";
    public static final String KFT_SUBSCRIPTION_INTENT = "com.amazon.tahoe.action.DISPLAY_WEBVIEW_ACTIVITY";
    public static final String MAY_DAY_INTENT = "com.amazon.kindle.otter.csapp.ACTION_LAUNCH_CS_APP";
    public static final String TAHOE_PACKAGE_NAME = "com.amazon.tahoe";
    public static final String KFT_TIMECOP_INTENT = "com.amazon.tahoe.settings.SETTINGS_ACTIVITY";
    public static final String HIDE_USER_INTENT = "com.amazon.alta.HIDE_USER";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KIDS_APPLICATION_FLOW = "kidsApplicationFlow";
    public static final String EXTRA_KEY_IS_ADDING_FIRST_CHILD = "isAddingFirstChild";
    public static final String EXTRA_KEY_KIDS_FLOW = "keyKidsFlow";
    //extra that lets us know if an eligibility check is required
    public static final String EXTRA_SHOULD_ELIGIBILITY_CHECK_MADE = "shouldCheckEligibility";
}
