/*
 * Entry activity for the household settings screens. onCreate first checks the profiles policy,
 * then an optional parental password, then routes the launching intent to a fragment or a dialog
 * fragment. handleIntent routes again for onNewIntent and after the password check passes. Replies
 * from the policy and password activities come back on request codes 1 and 2 in onActivityResult.
 * A policy broadcast receiver, registered only when profiles are enabled at creation, finishes the
 * activity if profiles are later turned off, and onDestroy unregisters it.
 */
package com.amazon.h2settingsfortablet;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.amazon.alta.h2shared.helpers.PolicyHelper;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.android.view.AmazonScreenModes;
import com.amazon.h2settingsfortablet.h2sharingsettings.ContentTypeSharingActivity;
import com.amazon.h2settingsfortablet.h2sharingsettings.DeviceTypeSharingActivity;
import com.amazon.h2settingsfortablet.h2sharingsettings.EnableSharingActivity;
import com.amazon.h2settingsfortablet.h2sharingsettings.PaymentEligibilityCheckActivity;
import com.amazon.h2settingsfortablet.h2sharingsettings.PaymentInfoActivity;
import com.amazon.h2settingsfortablet.h2sharingsettings.fragments.ContentTypeSharingFragment;
import com.amazon.h2settingsfortablet.h2sharingsettings.fragments.DeviceTypeSharingFragment;
import com.amazon.h2settingsfortablet.h2sharingsettings.fragments.PaymentEligibilityCheckFragment;
import com.amazon.h2settingsfortablet.h2sharingsettings.fragments.PaymentInfoFragment;
import com.amazon.h2settingsfortablet.h2sharingsettings.fragments.SharingSettingFragment;
import com.amazon.h2settingsfortablet.views.fragments.CopyCardFragment;
import com.amazon.h2settingsfortablet.views.fragments.EditUserFragment;
import com.amazon.h2settingsfortablet.views.fragments.HandoverPromptAfterLoginDialogFragment;
import com.amazon.h2settingsfortablet.views.fragments.HandoverPromptBeforeLoginDialogFragment;
import com.amazon.h2settingsfortablet.views.fragments.HideUserDialogFragment;
import com.amazon.h2settingsfortablet.views.fragments.ImportChildOnMergeFragment;
import com.amazon.h2settingsfortablet.views.fragments.JoinHousehold;
import com.amazon.h2settingsfortablet.views.fragments.JoinHouseholdAuthenticationFragment;
import com.amazon.h2settingsfortablet.views.fragments.RemoveAdultUserFragment;
import com.amazon.h2settingsfortablet.views.fragments.RemoveUserDialogFragment;
import com.amazon.h2settingsfortablet.views.fragments.SharingCompleteDialogFragment;
import com.amazon.h2settingsfortablet.views.fragments.UserSettingsFragment;
import com.amazon.h2settingsfortablet.views.fragments.UsersFragment;
import com.amazon.h2settingsfortablet.webview.AddCardActivity;
import com.amazon.h2settingsfortablet.webview.AddCardFragment;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;

import java.util.Map;

public class SettingsActivity extends H2FragmentActivity {
    static final String TAG = Utils.getTag(SettingsActivity.class);
    /**
     * The screen each subclass shows, whatever the action it was started with (the sharing
     * subclasses are started by their com.amazon.h2sharingsettings actions, the others explicitly).
     */
    private static final Map<Class<?>, Class<? extends Fragment>> SCREENS = Map.of(
            UsersActivity.class, UsersFragment.class,
            UserSettingsActivity.class, UserSettingsFragment.class,
            JoinHouseholdAuthenticationActivity.class, JoinHouseholdAuthenticationFragment.class,
            CopyCardActivity.class, CopyCardFragment.class,
            EnableSharingActivity.class, SharingSettingFragment.class,
            ContentTypeSharingActivity.class, ContentTypeSharingFragment.class,
            DeviceTypeSharingActivity.class, DeviceTypeSharingFragment.class,
            PaymentInfoActivity.class, PaymentInfoFragment.class,
            PaymentEligibilityCheckActivity.class, PaymentEligibilityCheckFragment.class,
            AddCardActivity.class, AddCardFragment.class);
    /**
     * Set only when profiles were enabled at creation, so getMAPAccountManager returns null
     * otherwise.
     */
    private MAPAccountManager mAccountManager;
    /**
     * Stays null when profiles were disabled at creation; onDestroy uses that to decide whether to
     * unregister.
     */
    private BroadcastReceiver mPolicyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stays true only when the policy allows profiles; it gates the password check, the OOBE
        // window setup and the routing below.
        boolean profilesEnabled = true;
        super.onCreate(savedInstanceState);
        MAPInit.getInstance(this).initialize();
        PolicyHelper policyHelper = new PolicyHelper(this);
        if (!policyHelper.profilesEnabled()) {
            // Asks for profiles to be enabled through the policy's device-admin intent; the reply
            // arrives as request code 1 and either finishes or recreates the activity.
            startActivityForResult(policyHelper.getPolicy().getIntentForDeviceAdmin("ENABLED", false), 1);
            profilesEnabled = false;
        } else {
            this.mPolicyReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // Ignores other actions and reads the policy again on each broadcast, so an
                    // enforce broadcast that still allows profiles leaves the activity open.
                    if (intent.getAction().equals("com.amazon.alta.POLICY_PROFILES_ENFORCE") && !new PolicyHelper(SettingsActivity.this).profilesEnabled()) {
                        SettingsActivity.this.finish();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.amazon.alta.POLICY_PROFILES_ENFORCE");
            registerReceiver(this.mPolicyReceiver, filter);
            this.mAccountManager = new MAPAccountManager(this);
        }
        if (profilesEnabled) {
            // For the household settings action while the parental_control secure setting is 1 (0
            // when unset), routing waits for the password check and resumes in onActivityResult on
            // request code 2.
            if ("com.amazon.alta.HOUSEHOLD_SETTINGS".equals(getIntent().getAction()) && Settings.Secure.getInt(getContentResolver(), "parental_control", 0) == 1) {
                startActivityForResult(new Intent("com.amazon.settings.CHECK_PARENTAL_PASSWORD"), 2);
                return;
            }
            // In the OOBE flow the screen is held in sensor portrait and made fullscreen before
            // the first screen loads; the flag is OR-ed into the current window attributes so that
            // the existing flags are kept.
            if (getIntent().getBooleanExtra("KET_OOBE", false)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                Window window = getWindow();
                View view = window.getDecorView().findViewById(android.R.id.content);
                AmazonScreenModes.setAmazonSystemUi(view, 1);
                WindowManager.LayoutParams attrParams = window.getAttributes();
                attrParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attrParams);
            }
            handleIntent(getIntent());
        }
    }

    /**
     * Routing order: a matching deep link comes first, then the subclass's entry in SCREENS, then
     * the action. An unknown action ends the activity with RESULT_CANCELED.
     */
    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        String scheme = null;
        String host = null;
        String path = null;
        if (uri != null) {
            scheme = uri.getScheme();
            host = uri.getHost();
            path = uri.getPath();
        }
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        // The users list opens here only when scheme, host and path all match exactly; this branch
        // also skips the show_setup_dialog check below.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(scheme) && scheme.equals("intent") && host.equals("com.amazon.h2settingsfortablet") && path.equals("/psnl/android/home")) {
            loadFragmentIfConnected(UsersFragment.class, extras);
        } else {
            // The map is keyed by the runtime class, so a listed subclass shows its screen
            // whatever action started it; SettingsActivity itself is not a key and routes by
            // action.
            if (SCREENS.containsKey(getClass())) {
                loadFragmentIfConnected(SCREENS.get(getClass()), extras);
            } else if ("com.amazon.alta.HOUSEHOLD_SETTINGS".equals(action)) {
                loadFragmentIfConnected(UsersFragment.class, extras);
            } else if ("com.amazon.alta.USER_SETTINGS".equals(action)) {
                loadFragmentIfConnected(UserSettingsFragment.class, extras);
            } else if ("com.amazon.alta.REMOVE_USER".equals(action)) {
                loadDialogIfConnected(RemoveUserDialogFragment.class, extras);
            } else if (action.equals("com.amazon.alta.REMOVE_ADULT_USER")) {
                loadFragmentIfConnected(RemoveAdultUserFragment.class, extras);
            } else if (action.equals("com.amazon.alta.HIDE_USER")) {
                loadDialogIfConnected(HideUserDialogFragment.class, extras);
            } else if ("com.amazon.alta.EDIT_USER".equals(action)) {
                loadFragmentIfConnected(EditUserFragment.class, extras);
            } else if ("com.amazon.h2settingsfortablet.IMPORT_CHILD_AFTER_MERGE".equals(action)) {
                loadFragmentIfConnected(ImportChildOnMergeFragment.class, extras);
            } else if ("com.amazon.h2settingsfortablet.HANDOVER_PROMPT".equals(action)) {
                loadDialogIfConnected(HandoverPromptBeforeLoginDialogFragment.class, extras);
            } else if ("com.amazon.h2settingsfortablet.HANDOVER_PROMPT_AFTER_LOGIN".equals(action)) {
                loadDialogIfConnected(HandoverPromptAfterLoginDialogFragment.class, extras);
            } else if (action.equals("com.amazon.alta.JOIN_HOUSEHOLD")) {
                loadFragmentIfConnected(JoinHousehold.class, extras);
            } else if (action.equals("com.amazon.alta.JOIN_HOUSEHOLD_AUTHENTICATION")) {
                loadFragmentIfConnected(JoinHouseholdAuthenticationFragment.class, extras);
            } else {
                // The caller receives the message in the CANCEL_MESSAGE extra of the result, and
                // it is also logged under H2Activity's tag.
                String message = "Unrecognized intent action (action=" + action + ").";
                Intent data = new Intent();
                data.putExtra("CANCEL_MESSAGE", message);
                Log.e(H2Activity.TAG, "Canceled with message: " + message);
                setResult(RESULT_CANCELED, data);
                finish();
            }
            // A show_setup_dialog key with any value also shows the sharing-complete dialog over
            // the routed screen, with no network check.
            if (extras != null && extras.containsKey("show_setup_dialog")) {
                loadDialog(SharingCompleteDialogFragment.class, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the device-admin profiles prompt and 2 is the parental password check;
        // other codes are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_OK) {
                    finish();
                } else {
                    // Profiles are enabled now: onCreate runs again and sets the screen up.
                    recreate();
                }
                return;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The password check passed, so the intent this activity was started with is
                    // routed now.
                    handleIntent(getIntent());
                    return;
                } else {
                    finish();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to a running instance is routed the same way, without the policy,
        // password and OOBE steps from onCreate.
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        if (this.mPolicyReceiver != null) {
            unregisterReceiver(this.mPolicyReceiver);
        }
        super.onDestroy();
    }

    /**
     * Returns null when the activity started with profiles disabled.
     */
    public final MAPAccountManager getMAPAccountManager() {
        return this.mAccountManager;
    }
}
