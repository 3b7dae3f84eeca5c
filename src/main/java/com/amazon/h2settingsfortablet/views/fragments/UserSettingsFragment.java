/*
 * Shows one household profile's settings as a preference list, and rebuilds that list whenever
 * fresh data arrives. A full refresh runs as a chain. onStart, a confirmed sharing change or a
 * returned profile edit asks the user presenter to load. Its observer sends handler message 1 to
 * reload the household. The household observer sends message 2 to bind the keyguard service, and
 * only once bound does message 3 clear and rebuild the list, because the password entries read
 * per-user lock-screen state through that service. Which entries appear depends on whether the
 * profile is a child or an adult, the device owner, the signed-in user or cloud-only, and on
 * whether content sharing is on. The flags mIsBackground, mVisible and mBoundToKeyguardService,
 * set by the lifecycle callbacks, gate each step so no work touches views after the fragment has
 * stopped or been removed.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import amazon.app.AmazonKeyguardManager;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.FileUtils;
import com.amazon.alta.h2shared.utils.NetworkUtils;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.android.util.HouseholdUtils;
import com.amazon.h2settingsfortablet.H2FragmentActivity;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.metrics.MetricsManager;
import com.amazon.h2settingsfortablet.presenters.HouseholdPresenter;
import com.amazon.h2settingsfortablet.presenters.IH2Observer;
import com.amazon.h2settingsfortablet.presenters.UserPresenter;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils;
import com.amazon.h2settingsfortablet.utils.H2Utils;
import com.amazon.h2settingsfortablet.utils.SharingBitUtils;
import com.amazon.h2settingsfortablet.utils.UserUtils;
import com.amazon.h2settingsfortablet.views.preferences.ChangeChildPasswordPreference;
import com.amazon.h2settingsfortablet.views.preferences.EditUserPreference;
import com.amazon.h2settingsfortablet.views.preferences.EnableSharingPreference;
import com.amazon.h2settingsfortablet.views.preferences.ManageKFTContentPreference;
import com.amazon.h2settingsfortablet.views.preferences.ManageKFTDialyGoalsPreference;
import com.amazon.h2settingsfortablet.views.preferences.ManageKFTSubscriptionPreference;
import com.amazon.h2settingsfortablet.views.preferences.RemoveUserPreference;
import com.amazon.h2settingsfortablet.views.preferences.RightCaretPreference;
import com.amazon.h2settingsfortablet.views.preferences.TogglePreference;
import com.amazon.tahoe.service.aidl.getsubscriptionplandetails.PlanDetailsResponse;
import com.amazon.tahoe.service.api.FreeTimeAPI;
import com.amazon.tahoe.service.models.FreeTimeResponse;
import com.amazon.tahoe.service.models.IFreeTimeCallback;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Observable;

/**
 * Preference fragment for a single profile. It needs either a "USER" parcelable or a "directedId"
 * string argument, and it keeps its presenters, observers and handler from onCreate until
 * onDestroy.
 */
public class UserSettingsFragment extends H2PreferenceFragment
{
    /**
     * Log tag used by every log call in the fragment and in its inner callbacks.
     */
    static final String TAG = Utils.getTag(UserSettingsFragment.class);
    /**
     * Adults of the household, copied from the household presenter at the start of each rebuild.
     */
    Collection<AmazonUser> mAdultUsers;
    /**
     * Loads household data, including the sharing map read when the adult sharing entries are
     * built. It is created in onCreate with mHouseholdPresenterObserver attached, and its updates
     * continue the chain at message 2.
     */
    HouseholdPresenter mHouseholdPresenter;
    /**
     * Whether the user's plan details report an enabled subscription. Each rebuild resets it to
     * false and sets it true only when plan details exist and are enabled, so missing plan details
     * hide the subscription entry.
     */
    boolean mIsSubscriptionEnabled;
    /**
     * Keyguard service client used to ask whether a given Android user has a secure lock screen.
     * It must be bound by message 2 before a rebuild calls isKeyguardSecured, which is why the
     * rebuild waits for message 3.
     */
    private AmazonKeyguardManager mKeyguardManager;
    /**
     * Name label in the header layout. It is found in onCreateView and rewritten with the
     * profile's name on every rebuild.
     */
    TextView mUserSettingsName;
    /**
     * True from onConnected until onDisconnected or onStop. It lets message 2 skip a second bind
     * and tells onStop whether unbind is needed.
     */
    boolean mBoundToKeyguardService;
    /**
     * Profile being shown. Each rebuild replaces it with the presenter's current copy, and the
     * icon-picker result edits it in place.
     */
    AmazonUser mUser;
    /**
     * Loads the profile by directed id and reports to whichever observer replaceObserver last
     * installed. It is nulled in onDestroy after cleanup.
     */
    UserPresenter mUserPresenter;
    /**
     * True from onStop until the next onStart. Every asynchronous step checks it and drops its
     * work while the fragment is stopped.
     */
    private boolean mIsBackground;
    /**
     * True between onResume and onPause. A rebuild that finds no user closes the fragment only
     * while this is set.
     */
    boolean mVisible;
    /**
     * Subscription entry from the latest rebuild that added one. It is kept as a field so
     * updateSubscriptionSummary can change its summary after the asynchronous plan lookup returns.
     */
    ManageKFTSubscriptionPreference subscriptionPreference;
    /**
     * Observer for full reloads: onStart, a confirmed sharing change and a returned profile edit
     * install it. A successful user load then continues through the household reload, the keyguard
     * bind and the rebuild.
     */
    final IH2Observer mUserPresenterObserver = new IH2Observer()
    {
        public final void update(Observable observable, Object data)
        {
            // A loaded user is not rebuilt here; message 1 starts the chain instead. Only the
            // no-user case is handled directly, so a profile that no longer loads can close the
            // fragment. Example: user loads, message 1 reloads the household, its observer sends
            // 2, the bind connects, 3 rebuilds.
            if (mUserPresenter.getUser() == null)
            {
                // Skips all work once the fragment is stopped, being removed or detached, since
                // the runnable below needs getActivity() and the fragment's views.
                if (!mIsBackground && !isRemoving() && isAdded())
                {
                    Log.i(TAG, "Updating UserSettings fragment");
                    // Observer updates may arrive off the main thread, so the rebuild is posted to
                    // the UI thread, where preferences and views may be changed.
                    getActivity().runOnUiThread(new Runnable()
                    {

                        public final void run()
                        {
                            // Checked again because the user may have loaded between the outer
                            // check and this run. In that case the non-null branch rebuilds
                            // directly, without the household reload.
                            if (mUserPresenter.getUser() == null)
                            {
                                // The fragment closes only while resumed, and the loading dialog
                                // is dismissed first so it does not outlive the fragment.
                                if (mVisible)
                                {
                                    toggleLoadingDialog(false);
                                    closeFragment();
                                }
                            } else
                            {
                                // Takes the presenter's current copy, so later listeners and
                                // onPreferenceTreeClick act on the reloaded profile.
                                mUser = mUserPresenter.getUser();
                                // Defaults to no subscription; only plan details that are present
                                // and enabled add the subscription entry further down.
                                mIsSubscriptionEnabled = false;
                                if (mUserPresenter.getUserPlanDetails() != null)
                                {
                                    mIsSubscriptionEnabled = mUserPresenter.getUserPlanDetails().isEnabled();
                                }
                                mAdultUsers = mHouseholdPresenter.getAdults();
                                if (mUser != null)
                                {
                                    // Header, activity title and name label all show the profile
                                    // name, and the icon is redrawn from the icon path, which may
                                    // have changed.
                                    setHeaderText(mUser.getName());
                                    getActivity().setTitle(mUser.getName());
                                    mUserSettingsName.setText(mUser.getName());
                                    setupIconImage();
                                }
                                if (mUser != null)
                                {
                                    // The host is read once and checked, because the posted
                                    // runnable can run after the fragment has detached, when
                                    // getActivity() returns null.
                                    H2FragmentActivity hostActivity = (H2FragmentActivity)getActivity();
                                    if (hostActivity == null)
                                    {
                                        Log.e(TAG, "Got detached state in loadPreferences.");
                                    } else
                                    {
                                        boolean isPrimaryUser;
                                        boolean isCurrentUser;
                                        // The device owner is recognised by its Android user id; a
                                        // profile whose Android id is null never counts as the
                                        // owner. Example: an id equal to DEVICE_OWNER_ID hides the
                                        // show-profile toggle and the remove entry below.
                                        if (mUser.getAndroidId() != null && mUser.getAndroidId().intValue() == MultipleProfileHelper.DEVICE_OWNER_ID)
                                        {
                                            isPrimaryUser = true;
                                        } else
                                        {
                                            isPrimaryUser = false;
                                        }
                                        // The current user is the signed-in account whose directed
                                        // id equals the shown profile's. For an adult this decides
                                        // between the edit entry and the sharing entries.
                                        if (mUser.getDirectedId().equals(getCurrentUserDirectedId()))
                                        {
                                            isCurrentUser = true;
                                        } else
                                        {
                                            isCurrentUser = false;
                                        }
                                        // The list is cleared before every rebuild, so repeated
                                        // refreshes never stack a second copy of an entry.
                                        getPreferenceScreen().removeAll();
                                        Preference photoPreference = new Preference(hostActivity);
                                        photoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                                        {

                                            public final boolean onPreferenceClick(Preference clicked)
                                            {
                                                showIconPicker();
                                                return true;
                                            }

                                        });
                                        photoPreference.setTitle(R.string.set_profile_photo_title);
                                        photoPreference.setSummary(R.string.set_profile_photo_summary);
                                        // The edit-profile entry appears for every child and for
                                        // the signed-in adult's own profile; another adult's
                                        // profile gets none. Its key routes a click in
                                        // onPreferenceTreeClick to the edit activity with request
                                        // code 7.
                                        if (!mUser.getRole().isAdult() || isCurrentUser)
                                        {
                                            EditUserPreference editUserPreference = new EditUserPreference(hostActivity, mUser);
                                            editUserPreference.setKey(getString(R.string.user_settings_edit_profile));
                                            getPreferenceScreen().addPreference(editUserPreference);
                                        }
                                        // Child-only entries are content, the subscription when
                                        // enabled, and daily goals, added in that order.
                                        if (!mUser.getRole().isAdult())
                                        {
                                            getPreferenceScreen().addPreference(new ManageKFTContentPreference(hostActivity));
                                            if (mIsSubscriptionEnabled)
                                            {
                                                subscriptionPreference = new ManageKFTSubscriptionPreference(hostActivity);
                                                getPreferenceScreen().addPreference(subscriptionPreference);
                                            }
                                            getPreferenceScreen().addPreference(new ManageKFTDialyGoalsPreference(hostActivity));
                                            // Lock-screen and camera entries need an on-device
                                            // profile, so a child whose state is CLOUD gets none
                                            // of them.
                                            if (mUser.getState() != UserState.CLOUD)
                                            {
                                                PreferenceScreen passwordScreen = getPreferenceScreen();
                                                TogglePreference passwordToggle = new TogglePreference(hostActivity);
                                                passwordToggle.setTitle(R.string.child_password_pref_title);
                                                // The toggle mirrors the child's current lock-screen
                                                // security, read through the bound keyguard service.
                                                passwordToggle.setChecked(isKeyguardSecured(mUser.getAndroidId()));
                                                passwordToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                                                {

                                                    // Opens the system lock-screen settings for the
                                                    // child's Android user. Returning true lets the
                                                    // toggle flip now; a later rebuild resets it from
                                                    // the real keyguard state.
                                                    public final boolean onPreferenceChange(Preference changed, Object newValue)
                                                    {
                                                        Intent intent = new Intent("com.android.settings.ACTION_LOCK_SCREEN");
                                                        intent.putExtra("userId", mUser.getAndroidId());
                                                        startActivity(intent);
                                                        return true;
                                                    }

                                                });
                                                passwordScreen.addPreference(passwordToggle);
                                                // The change-password entry is added only when the
                                                // child already has a secure lock.
                                                if (isKeyguardSecured(mUser.getAndroidId()))
                                                {
                                                    getPreferenceScreen().addPreference(new ChangeChildPasswordPreference(hostActivity, mUser));
                                                }
                                                // Camera entries are shown only on devices that
                                                // report any camera.
                                                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                                                {
                                                    PreferenceScreen cameraScreen = getPreferenceScreen();
                                                    TogglePreference cameraToggle = new TogglePreference(hostActivity);
                                                    cameraToggle.setTitle(R.string.camera_preference_title);
                                                    cameraToggle.setSummary(R.string.camera_preference_summary);
                                                    // Not persisted in shared preferences: the value
                                                    // lives in the household camera setting keyed by the
                                                    // child's Android id, which also seeds the checked
                                                    // state.
                                                    cameraToggle.setPersistent(false);
                                                    cameraToggle.setChecked(HouseholdUtils.isCameraFeatureEnabled(getActivity().getContentResolver(), mUser.getAndroidId()));
                                                    cameraToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                                                    {

                                                        public final boolean onPreferenceChange(Preference changed, Object newValue)
                                                        {
                                                            Boolean checked = (Boolean)newValue;
                                                            // Writes the new camera setting first, counts it
                                                            // under an enabled or a disabled metric, then brings
                                                            // the auto-save entry in step.
                                                            HouseholdUtils.setCameraFeature(getActivity().getContentResolver(), checked.booleanValue(), mUser.getAndroidId());
                                                            if (checked.booleanValue())
                                                            {
                                                                MetricsManager.recordCounterMetric(getActivity(), "cameraFeatures", "enabledCount");
                                                            } else
                                                            {
                                                                MetricsManager.recordCounterMetric(getActivity(), "cameraFeatures", "disabledCount");
                                                            }
                                                            // Looked up by key because the auto-save entry is a
                                                            // separate preference added after this toggle; null
                                                            // is checked in case it is not on the screen.
                                                            Preference autoSavePhotosPref = getPreferenceScreen().findPreference("auto_save_photos");
                                                            if (autoSavePhotosPref != null)
                                                            {
                                                                autoSavePhotosPref.setEnabled(checked.booleanValue());
                                                            }
                                                            return true;
                                                        }

                                                    });
                                                    cameraScreen.addPreference(cameraToggle);
                                                    PreferenceScreen autoSaveScreen = getPreferenceScreen();
                                                    RightCaretPreference autoSavePreference = new RightCaretPreference(hostActivity);
                                                    autoSavePreference.setTitle(R.string.auto_save_photos_pref_title);
                                                    // The camera listener searches for this key and
                                                    // onPreferenceTreeClick matches it, so all three
                                                    // places must use the same string.
                                                    autoSavePreference.setKey("auto_save_photos");
                                                    autoSavePreference.setPersistent(false);
                                                    // Starts enabled only if the camera feature is on,
                                                    // matching the camera toggle's checked state.
                                                    autoSavePreference.setEnabled(HouseholdUtils.isCameraFeatureEnabled(getActivity().getContentResolver(), mUser.getAndroidId()));
                                                    // An explicit component, so a click opens exactly
                                                    // the photos app's settings activity.
                                                    ComponentName componentName = new ComponentName("com.amazon.photos", "com.amazon.gallery.thor.app.activity.ThorSettingsActivity");
                                                    Intent intent = new Intent();
                                                    intent.setComponent(componentName);
                                                    autoSavePreference.setIntent(intent);
                                                    autoSaveScreen.addPreference(autoSavePreference);
                                                }
                                            }
                                        }
                                        // Profile visibility and removal are offered for every
                                        // profile except the device owner.
                                        if (!isPrimaryUser)
                                        {
                                            PreferenceScreen profileScreen = getPreferenceScreen();
                                            final TogglePreference profileToggle = new TogglePreference(hostActivity);
                                            profileToggle.setTitle(R.string.user_settings_toggle_profile);
                                            boolean isShown;
                                            // Any state other than CLOUD counts as shown on the
                                            // device. The summary then offers removal; a CLOUD
                                            // profile is unchecked and offered for adding.
                                            if (mUser.getState() != UserState.CLOUD)
                                            {
                                                isShown = true;
                                            } else
                                            {
                                                isShown = false;
                                            }
                                            profileToggle.setChecked(isShown);
                                            int summaryResId;
                                            if (isShown)
                                            {
                                                summaryResId = R.string.user_settings_toggle_profile_summary_remove;
                                            } else
                                            {
                                                summaryResId = R.string.user_settings_toggle_profile_summary_add;
                                            }
                                            profileToggle.setSummary(summaryResId);
                                            // The listener's return value decides whether the
                                            // toggle takes the new value: false leaves it as it
                                            // was.
                                            profileToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                                            {

                                                public final boolean onPreferenceChange(Preference changed, Object newValue)
                                                {
                                                    boolean result = false;
                                                    boolean showProfile = ((Boolean)newValue).booleanValue();
                                                    // With no network the helper shows its dialog and
                                                    // the change is refused, so result stays false and
                                                    // the toggle does not move.
                                                    if (NetworkUtils.showNoWifiDialogIfNecessary(changed.getContext()))
                                                    {
                                                        Log.w(TAG, "Skipped toggle profile due to lack of network connectivity.");
                                                    } else
                                                    if (showProfile)
                                                    {
                                                        // Showing is allowed for any adult, or when the
                                                        // device's KeyguardManager reports a secure
                                                        // keyguard. Example: a child on a device with no
                                                        // secure lock screen reaches the PIN dialog below,
                                                        // and result stays false, so the toggle stays
                                                        // unchecked.
                                                        if (mUser.getRole().isAdult() || ((KeyguardManager)getActivity().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure())
                                                        {
                                                            MetricsManager.recordCounterMetric(getActivity(), "showProfilesOnLockscreen");
                                                            // The refresh after toggleShowUser goes to
                                                            // mUserUpdateObserver, which rebuilds without
                                                            // reloading the household or rebinding.
                                                            mUserPresenter.replaceObserver(mUserUpdateObserver);
                                                            mUserPresenter.toggleShowUser();
                                                            result = true;
                                                        } else
                                                        {
                                                            // a child profile needs a lock screen PIN before it can be shown
                                                            (new SetPINDialogFragment()).show(getFragmentManager(), "set pin");
                                                        }
                                                    } else
                                                    {
                                                        // Hiding asks first. Returning true unchecks the
                                                        // toggle at once; the cancel listener restores it,
                                                        // and a positive click keeps it off and routes the
                                                        // next refresh to mUserUpdateObserver.
                                                        HideUserDialogFragment hideUserDialog = new HideUserDialogFragment();
                                                        hideUserDialog.setOnClickListener(new DialogInterface.OnClickListener()
                                                        {

                                                            public final void onClick(DialogInterface dialog, int which)
                                                            {
                                                                switch (which)
                                                                {
                                                                default:
                                                                    break;

                                                                // Only the positive button acts; any other button
                                                                // leaves the toggle as it stands.
                                                                case DialogInterface.BUTTON_POSITIVE:
                                                                    profileToggle.setChecked(false);
                                                                    profileToggle.setSummary(R.string.user_settings_toggle_profile_summary_add);
                                                                    mUserPresenter.replaceObserver(mUserUpdateObserver);
                                                                    return;
                                                                }
                                                            }

                                                        });
                                                        hideUserDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                                                        {

                                                            // Cancelling the dialog undoes the early uncheck
                                                            // made when the listener returned true.
                                                            public final void onCancel(DialogInterface dialog)
                                                            {
                                                                profileToggle.setChecked(true);
                                                                profileToggle.setSummary(R.string.user_settings_toggle_profile_summary_remove);
                                                            }

                                                        });
                                                        Bundle bundle = new Bundle();
                                                        // The dialog receives the profile under the same
                                                        // "USER" key that onCreate reads.
                                                        bundle.putParcelable("USER", mUser);
                                                        hideUserDialog.setArguments(bundle);
                                                        hideUserDialog.show(getFragmentManager(), "hide_user_dialog");
                                                        result = true;
                                                    }
                                                    return result;
                                                }

                                            });
                                            profileScreen.addPreference(profileToggle);
                                            getPreferenceScreen().addPreference(new RemoveUserPreference(hostActivity, mUser));
                                        }
                                        // Sharing entries are shown only on another adult's
                                        // profile, never on one's own or on a child's.
                                        if (mUser.getRole().isAdult() && !isCurrentUser)
                                        {
                                            // Sharing state comes from the household's
                                            // content-sharing bit, so it reflects the household
                                            // data loaded by the last full chain.
                                            boolean sharingEnabled = SharingBitUtils.isSharingEnabledForType(SharingBitUtils.SharingType.CONTENT, mHouseholdPresenter.getHouseholdSharingMap());
                                            PreferenceScreen sharingScreen = getPreferenceScreen();
                                            Activity activity = getActivity();
                                            EnableSharingPreference sharingPreference = new EnableSharingPreference(activity, sharingEnabled, mUser);
                                            // When sharing is on, a click asks to turn it off.
                                            // When it is off, the entry carries an intent to the
                                            // enable-sharing flow, which onPreferenceTreeClick
                                            // starts.
                                            if (sharingEnabled)
                                            {
                                                sharingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                                                {

                                                    public final boolean onPreferenceClick(Preference clicked)
                                                    {
                                                        ConfirmSharingOptionFragment confirmFragment = new ConfirmSharingOptionFragment();
                                                        Bundle bundle = new Bundle();
                                                        // false marks a request to disable sharing. The
                                                        // other adult is found relative to the signed-in
                                                        // user so the dialog can name them.
                                                        bundle.putBoolean("key_is_enabling_sharing", false);
                                                        AmazonUser otherAdult = UserUtils.getOtherAdultUser(mHouseholdPresenter.getAdults(), getCurrentUserDirectedId());
                                                        String otherUserName = UserUtils.getUserName(otherAdult);
                                                        bundle.putString("key_other_user_name", otherUserName);
                                                        confirmFragment.setArguments(bundle);
                                                        confirmFragment.setOnClickListener(new DialogInterface.OnClickListener()
                                                        {

                                                            public final void onClick(DialogInterface dialog, int which)
                                                            {
                                                                // Only the positive button falls through to the
                                                                // reload; any other button returns without changes.
                                                                switch (which)
                                                                {
                                                                default:
                                                                    return;

                                                                case DialogInterface.BUTTON_POSITIVE:
                                                                    break;
                                                                }
                                                                Log.i(TAG, "Clicked on positive button, reloading user data");
                                                                // A confirmed change needs the full chain again, so
                                                                // the household sharing map, and with it these
                                                                // entries, is reloaded.
                                                                mUserPresenter.replaceObserver(mUserPresenterObserver);
                                                                toggleLoadingDialog(true);
                                                                mUserPresenter.loadData(false);
                                                            }

                                                        });
                                                        confirmFragment.show(getFragmentManager(), "confirmSharingOption");
                                                        return true;
                                                    }

                                                });
                                            } else
                                            {
                                                Intent intent = new Intent("com.amazon.h2sharingsettings.ENABLE_SHARING");
                                                // Extras for the sharing activity: the edit-adult
                                                // flow, started as the owner.
                                                intent.putExtra("FlowType", FlowControlUtils.FlowType.EDIT_ADULT.name());
                                                intent.putExtra("isOwner", true);
                                                sharingPreference.setIntent(intent);
                                            }
                                            sharingScreen.addPreference(sharingPreference);
                                            // The per-content-type and per-device-type sharing
                                            // entries are added only while sharing is on.
                                            if (sharingEnabled)
                                            {
                                                PreferenceScreen contentTypesScreen = getPreferenceScreen();
                                                RightCaretPreference contentTypesPreference = new RightCaretPreference(getActivity());
                                                contentTypesPreference.setTitle(R.string.content_type_sharing_pref_title);
                                                contentTypesPreference.setSummary(getActivity().getString(R.string.content_type_sharing_pref_summary, mUser.getName()));
                                                Intent contentTypesIntent = new Intent("com.amazon.h2sharingsettings.SHARE_FOR_CONTENT_TYPES");
                                                // Both sharing intents pass the signed-in user's
                                                // directed id, not the shown profile's.
                                                contentTypesIntent.putExtra("directedId", getCurrentUserDirectedId());
                                                contentTypesPreference.setIntent(contentTypesIntent);
                                                contentTypesScreen.addPreference(contentTypesPreference);
                                                PreferenceScreen deviceTypesScreen = getPreferenceScreen();
                                                RightCaretPreference deviceTypesPreference = new RightCaretPreference(getActivity());
                                                deviceTypesPreference.setTitle(getActivity().getString(R.string.device_type_sharing_pref_title, mUser.getName()));
                                                Intent deviceTypesIntent = new Intent("com.amazon.h2sharingsettings.SHARE_FOR_DEVICE_TYPES");
                                                deviceTypesIntent.putExtra("user_name", mUser.getName());
                                                deviceTypesIntent.putExtra("directedId", getCurrentUserDirectedId());
                                                deviceTypesPreference.setIntent(deviceTypesIntent);
                                                deviceTypesScreen.addPreference(deviceTypesPreference);
                                            }
                                        }
                                    }
                                }
                                // Starts the plan-title lookup for the new subscription entry,
                                // then hides the loading dialog shown by whatever began the
                                // refresh.
                                updateSubscriptionSummary();
                                toggleLoadingDialog(false);
                            }
                        }

                    });
                    return;
                } else
                {
                    Log.i(TAG, "update() - Fragment is not in foreground or in invalid state");
                    return;
                }
            } else
            {
                mHandler.sendMessage(mHandler.obtainMessage(1));
                return;
            }
        }

        // Errors that the shared H2Utils handler does not take are shown in an error dialog.
        public final void onError(int message)
        {
            if (!H2Utils.handleError(getActivity(), message))
            {
                getDialogManager().showErrorDialog(message);
            }
        }

    };
    /**
     * Observer for lightweight refreshes, installed before a profile is shown or hidden. It
     * rebuilds straight from the user presenter's data, reusing the household data and keyguard
     * binding from the last full chain.
     */
    final IH2Observer mUserUpdateObserver = new IH2Observer()
    {

        public final void update(Observable observable, Object data)
        {
            // Unlike mUserPresenterObserver it does not check for a loaded user first; every
            // update in a valid state goes straight to the rebuild runnable.
            if (!mIsBackground && !isRemoving() && isAdded())
            {
                Log.i(TAG, "Updating UserSettings fragment");
                getActivity().runOnUiThread(new Runnable()
                {

                    public final void run()
                    {
                        // A profile that no longer loads, for example after removal, closes the
                        // fragment while it is visible.
                        if (mUserPresenter.getUser() == null)
                        {
                            if (mVisible)
                            {
                                toggleLoadingDialog(false);
                                closeFragment();
                            }
                        } else
                        {
                            // Refreshes the user, the subscription flag and the adult list, as the
                            // full rebuild does.
                            mUser = mUserPresenter.getUser();
                            mIsSubscriptionEnabled = false;
                            if (mUserPresenter.getUserPlanDetails() != null)
                            {
                                mIsSubscriptionEnabled = mUserPresenter.getUserPlanDetails().isEnabled();
                            }
                            mAdultUsers = mHouseholdPresenter.getAdults();
                            if (mUser != null)
                            {
                                setHeaderText(mUser.getName());
                                getActivity().setTitle(mUser.getName());
                                mUserSettingsName.setText(mUser.getName());
                                setupIconImage();
                            }
                            if (mUser != null)
                            {
                                // A null host means the fragment detached before this ran. The
                                // entries are skipped, but the summary refresh and dialog hide at
                                // the end still run.
                                H2FragmentActivity hostActivity = (H2FragmentActivity)getActivity();
                                if (hostActivity == null)
                                {
                                    Log.e(TAG, "Got detached state in loadPreferences.");
                                } else
                                {
                                    boolean isPrimaryUser;
                                    boolean isCurrentUser;
                                    if (mUser.getAndroidId() != null && mUser.getAndroidId().intValue() == MultipleProfileHelper.DEVICE_OWNER_ID)
                                    {
                                        isPrimaryUser = true;
                                    } else
                                    {
                                        isPrimaryUser = false;
                                    }
                                    if (mUser.getDirectedId().equals(getCurrentUserDirectedId()))
                                    {
                                        isCurrentUser = true;
                                    } else
                                    {
                                        isCurrentUser = false;
                                    }
                                    // Cleared first, so the rebuilt list replaces the old one
                                    // rather than extending it.
                                    getPreferenceScreen().removeAll();
                                    Preference photoPreference = new Preference(hostActivity);
                                    photoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                                    {

                                        public final boolean onPreferenceClick(Preference clicked)
                                        {
                                            showIconPicker();
                                            return true;
                                        }

                                    });
                                    photoPreference.setTitle(R.string.set_profile_photo_title);
                                    photoPreference.setSummary(R.string.set_profile_photo_summary);
                                    // Same visibility rules as the full rebuild: an edit entry for
                                    // children and for the signed-in user's own profile.
                                    if (!mUser.getRole().isAdult() || isCurrentUser)
                                    {
                                        EditUserPreference editUserPreference = new EditUserPreference(hostActivity, mUser);
                                        editUserPreference.setKey(getString(R.string.user_settings_edit_profile));
                                        getPreferenceScreen().addPreference(editUserPreference);
                                    }
                                    if (!mUser.getRole().isAdult())
                                    {
                                        getPreferenceScreen().addPreference(new ManageKFTContentPreference(hostActivity));
                                        if (mIsSubscriptionEnabled)
                                        {
                                            subscriptionPreference = new ManageKFTSubscriptionPreference(hostActivity);
                                            getPreferenceScreen().addPreference(subscriptionPreference);
                                        }
                                        getPreferenceScreen().addPreference(new ManageKFTDialyGoalsPreference(hostActivity));
                                        // Keyguard checks here reuse the existing binding; this
                                        // observer never sends message 2.
                                        if (mUser.getState() != UserState.CLOUD)
                                        {
                                            PreferenceScreen passwordScreen = getPreferenceScreen();
                                            TogglePreference passwordToggle = new TogglePreference(hostActivity);
                                            passwordToggle.setTitle(R.string.child_password_pref_title);
                                            passwordToggle.setChecked(isKeyguardSecured(mUser.getAndroidId()));
                                            passwordToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                                            {

                                                // Opens lock-screen settings for the child; the
                                                // toggle is corrected by a later rebuild.
                                                public final boolean onPreferenceChange(Preference changed, Object newValue)
                                                {
                                                    Intent intent = new Intent("com.android.settings.ACTION_LOCK_SCREEN");
                                                    intent.putExtra("userId", mUser.getAndroidId());
                                                    startActivity(intent);
                                                    return true;
                                                }

                                            });
                                            passwordScreen.addPreference(passwordToggle);
                                            if (isKeyguardSecured(mUser.getAndroidId()))
                                            {
                                                getPreferenceScreen().addPreference(new ChangeChildPasswordPreference(hostActivity, mUser));
                                            }
                                            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                                            {
                                                PreferenceScreen cameraScreen = getPreferenceScreen();
                                                TogglePreference cameraToggle = new TogglePreference(hostActivity);
                                                cameraToggle.setTitle(R.string.camera_preference_title);
                                                cameraToggle.setSummary(R.string.camera_preference_summary);
                                                cameraToggle.setPersistent(false);
                                                cameraToggle.setChecked(HouseholdUtils.isCameraFeatureEnabled(getActivity().getContentResolver(), mUser.getAndroidId()));
                                                // Stores the camera setting per Android id and keeps
                                                // the auto-save entry's enabled state in step with
                                                // it.
                                                cameraToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                                                {

                                                    public final boolean onPreferenceChange(Preference changed, Object newValue)
                                                    {
                                                        Boolean checked = (Boolean)newValue;
                                                        HouseholdUtils.setCameraFeature(getActivity().getContentResolver(), checked.booleanValue(), mUser.getAndroidId());
                                                        if (checked.booleanValue())
                                                        {
                                                            MetricsManager.recordCounterMetric(getActivity(), "cameraFeatures", "enabledCount");
                                                        } else
                                                        {
                                                            MetricsManager.recordCounterMetric(getActivity(), "cameraFeatures", "disabledCount");
                                                        }
                                                        Preference autoSavePhotosPref = getPreferenceScreen().findPreference("auto_save_photos");
                                                        if (autoSavePhotosPref != null)
                                                        {
                                                            autoSavePhotosPref.setEnabled(checked.booleanValue());
                                                        }
                                                        return true;
                                                    }

                                                });
                                                cameraScreen.addPreference(cameraToggle);
                                                PreferenceScreen autoSaveScreen = getPreferenceScreen();
                                                RightCaretPreference autoSavePreference = new RightCaretPreference(hostActivity);
                                                autoSavePreference.setTitle(R.string.auto_save_photos_pref_title);
                                                autoSavePreference.setKey("auto_save_photos");
                                                autoSavePreference.setPersistent(false);
                                                autoSavePreference.setEnabled(HouseholdUtils.isCameraFeatureEnabled(getActivity().getContentResolver(), mUser.getAndroidId()));
                                                ComponentName componentName = new ComponentName("com.amazon.photos", "com.amazon.gallery.thor.app.activity.ThorSettingsActivity");
                                                Intent intent = new Intent();
                                                intent.setComponent(componentName);
                                                autoSavePreference.setIntent(intent);
                                                autoSaveScreen.addPreference(autoSavePreference);
                                            }
                                        }
                                    }
                                    // Show-profile toggle and remove entry for every profile
                                    // except the device owner.
                                    if (!isPrimaryUser)
                                    {
                                        PreferenceScreen profileScreen = getPreferenceScreen();
                                        final TogglePreference profileToggle = new TogglePreference(hostActivity);
                                        profileToggle.setTitle(R.string.user_settings_toggle_profile);
                                        boolean isShown;
                                        if (mUser.getState() != UserState.CLOUD)
                                        {
                                            isShown = true;
                                        } else
                                        {
                                            isShown = false;
                                        }
                                        profileToggle.setChecked(isShown);
                                        int summaryResId;
                                        if (isShown)
                                        {
                                            summaryResId = R.string.user_settings_toggle_profile_summary_remove;
                                        } else
                                        {
                                            summaryResId = R.string.user_settings_toggle_profile_summary_add;
                                        }
                                        profileToggle.setSummary(summaryResId);
                                        profileToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                                        {

                                            public final boolean onPreferenceChange(Preference changed, Object newValue)
                                            {
                                                boolean result = false;
                                                boolean showProfile = ((Boolean)newValue).booleanValue();
                                                // With no network the dialog is shown, and false
                                                // keeps the toggle unchanged.
                                                if (NetworkUtils.showNoWifiDialogIfNecessary(changed.getContext()))
                                                {
                                                    Log.w(TAG, "Skipped toggle profile due to lack of network connectivity.");
                                                } else
                                                if (showProfile)
                                                {
                                                    // Adults, or a secure device keyguard: the change is
                                                    // counted, toggleShowUser runs, and the change is
                                                    // accepted.
                                                    if (mUser.getRole().isAdult() || ((KeyguardManager)getActivity().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure())
                                                    {
                                                        MetricsManager.recordCounterMetric(getActivity(), "showProfilesOnLockscreen");
                                                        // Returns true only on this path, so the toggle
                                                        // shows checked while toggleShowUser works.
                                                        mUserPresenter.replaceObserver(mUserUpdateObserver);
                                                        mUserPresenter.toggleShowUser();
                                                        result = true;
                                                    } else
                                                    {
                                                        // a child profile needs a lock screen PIN before it can be shown
                                                        (new SetPINDialogFragment()).show(getFragmentManager(), "set pin");
                                                    }
                                                } else
                                                {
                                                    // Returning true unchecks the toggle at once; cancel
                                                    // re-checks it, and a positive click keeps it off.
                                                    HideUserDialogFragment hideUserDialog = new HideUserDialogFragment();
                                                    hideUserDialog.setOnClickListener(new DialogInterface.OnClickListener()
                                                    {

                                                        public final void onClick(DialogInterface dialog, int which)
                                                        {
                                                            switch (which)
                                                            {
                                                            default:
                                                                break;

                                                            case DialogInterface.BUTTON_POSITIVE:
                                                                profileToggle.setChecked(false);
                                                                profileToggle.setSummary(R.string.user_settings_toggle_profile_summary_add);
                                                                mUserPresenter.replaceObserver(mUserUpdateObserver);
                                                                return;
                                                            }
                                                        }

                                                    });
                                                    hideUserDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                                                    {

                                                        public final void onCancel(DialogInterface dialog)
                                                        {
                                                            profileToggle.setChecked(true);
                                                            profileToggle.setSummary(R.string.user_settings_toggle_profile_summary_remove);
                                                        }

                                                    });
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("USER", mUser);
                                                    hideUserDialog.setArguments(bundle);
                                                    hideUserDialog.show(getFragmentManager(), "hide_user_dialog");
                                                    result = true;
                                                }
                                                return result;
                                            }

                                        });
                                        profileScreen.addPreference(profileToggle);
                                        getPreferenceScreen().addPreference(new RemoveUserPreference(hostActivity, mUser));
                                    }
                                    // Sharing entries for other adults only.
                                    if (mUser.getRole().isAdult() && !isCurrentUser)
                                    {
                                        // Content-sharing bit from the household map loaded by the
                                        // last full chain, which this observer does not reload.
                                        boolean sharingEnabled = SharingBitUtils.isSharingEnabledForType(SharingBitUtils.SharingType.CONTENT, mHouseholdPresenter.getHouseholdSharingMap());
                                        PreferenceScreen sharingScreen = getPreferenceScreen();
                                        Activity activity = getActivity();
                                        EnableSharingPreference sharingPreference = new EnableSharingPreference(activity, sharingEnabled, mUser);
                                        if (sharingEnabled)
                                        {
                                            sharingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                                            {

                                                public final boolean onPreferenceClick(Preference clicked)
                                                {
                                                    ConfirmSharingOptionFragment confirmFragment = new ConfirmSharingOptionFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("key_is_enabling_sharing", false);
                                                    AmazonUser otherAdult = UserUtils.getOtherAdultUser(mHouseholdPresenter.getAdults(), getCurrentUserDirectedId());
                                                    String otherUserName = UserUtils.getUserName(otherAdult);
                                                    bundle.putString("key_other_user_name", otherUserName);
                                                    confirmFragment.setArguments(bundle);
                                                    confirmFragment.setOnClickListener(new DialogInterface.OnClickListener()
                                                    {

                                                        public final void onClick(DialogInterface dialog, int which)
                                                        {
                                                            switch (which)
                                                            {
                                                            default:
                                                                return;

                                                            case DialogInterface.BUTTON_POSITIVE:
                                                                break;
                                                            }
                                                            Log.i(TAG, "Clicked on positive button, reloading user data");
                                                            // Switches back to the full-reload observer, since a
                                                            // sharing change needs the household reload.
                                                            mUserPresenter.replaceObserver(mUserPresenterObserver);
                                                            toggleLoadingDialog(true);
                                                            mUserPresenter.loadData(false);
                                                        }

                                                    });
                                                    confirmFragment.show(getFragmentManager(), "confirmSharingOption");
                                                    return true;
                                                }

                                            });
                                        } else
                                        {
                                            Intent intent = new Intent("com.amazon.h2sharingsettings.ENABLE_SHARING");
                                            intent.putExtra("FlowType", FlowControlUtils.FlowType.EDIT_ADULT.name());
                                            intent.putExtra("isOwner", true);
                                            sharingPreference.setIntent(intent);
                                        }
                                        sharingScreen.addPreference(sharingPreference);
                                        // Extra sharing entries while sharing is on.
                                        if (sharingEnabled)
                                        {
                                            PreferenceScreen contentTypesScreen = getPreferenceScreen();
                                            RightCaretPreference contentTypesPreference = new RightCaretPreference(getActivity());
                                            contentTypesPreference.setTitle(R.string.content_type_sharing_pref_title);
                                            contentTypesPreference.setSummary(getActivity().getString(R.string.content_type_sharing_pref_summary, mUser.getName()));
                                            Intent contentTypesIntent = new Intent("com.amazon.h2sharingsettings.SHARE_FOR_CONTENT_TYPES");
                                            contentTypesIntent.putExtra("directedId", getCurrentUserDirectedId());
                                            contentTypesPreference.setIntent(contentTypesIntent);
                                            contentTypesScreen.addPreference(contentTypesPreference);
                                            PreferenceScreen deviceTypesScreen = getPreferenceScreen();
                                            RightCaretPreference deviceTypesPreference = new RightCaretPreference(getActivity());
                                            deviceTypesPreference.setTitle(getActivity().getString(R.string.device_type_sharing_pref_title, mUser.getName()));
                                            Intent deviceTypesIntent = new Intent("com.amazon.h2sharingsettings.SHARE_FOR_DEVICE_TYPES");
                                            deviceTypesIntent.putExtra("user_name", mUser.getName());
                                            deviceTypesIntent.putExtra("directedId", getCurrentUserDirectedId());
                                            deviceTypesPreference.setIntent(deviceTypesIntent);
                                            deviceTypesScreen.addPreference(deviceTypesPreference);
                                        }
                                    }
                                }
                            }
                            // Refreshes the plan title and hides the loading dialog.
                            updateSubscriptionSummary();
                            toggleLoadingDialog(false);
                        }
                    }

                });
                return;
            } else
            {
                Log.i(TAG, "update() - Fragment is not in foreground or in invalid state");
                return;
            }
        }

        public final void onError(int message)
        {
            getDialogManager().showErrorDialog(message);
        }

    };
    /**
     * Any household update continues the chain at message 2, whatever thread it arrives on; the
     * handler checks the fragment's state.
     */
    private final IH2Observer mHouseholdPresenterObserver = new IH2Observer()
    {

        public final void update(Observable observable, Object data)
        {
            mHandler.sendMessage(mHandler.obtainMessage(2));
        }

        // Errors go to H2Utils first; only those it does not handle show the error dialog.
        public final void onError(int message)
        {
            if (!H2Utils.handleError(getActivity(), message))
            {
                getDialogManager().showErrorDialog(message);
            }
        }

    };
    /**
     * The single loading dialog shared by every refresh path, or null when none is shown.
     */
    private ProgressDialog mLoadingDialog;
    /**
     * Runs the refresh chain's steps in order; see the constructor.
     */
    private Handler mHandler;
    /**
     * Profile icon view in the header, redrawn by setupIconImage.
     */
    private ImageView mUserSettingsIcon;

    /**
     * The no-argument Handler constructor binds the handler to the looper of the thread that
     * constructs the fragment, so every message below runs there.
     */
    public UserSettingsFragment()
    {
        mBoundToKeyguardService = false;
        // 1: reload household data, 2: bind keyguard service, 3: rebuild the preference list
        mHandler = new Handler() {

            // Each step first drops out if the fragment is stopped, being removed or detached, so
            // a chain begun before onStop ends quietly.
            public final void handleMessage(Message message) {
				switch (message.what) {
				// Sent by mUserPresenterObserver once a user has loaded. The household load
				// reports to mHouseholdPresenterObserver, which sends message 2.
				case 1:
					if (mIsBackground || isRemoving() || !isAdded()) {
						Log.i(TAG,"update() - Fragment is not in foreground or in invalid state");
						return;
					} else {
						// Reloads the household so the sharing map and adult list used by the
						// rebuild are current.
						mHouseholdPresenter.loadData(false, 1);
						return;
					}
				// Sent only from message 2, once the keyguard service is bound or was already
				// bound, so the rebuild may read per-user lock-screen security.
				case 3:
					if (mIsBackground || isRemoving() || !isAdded()) {
						Log.i(TAG, "update() - Fragment is not in foreground or in invalid state");
						return;
					} else {
						Log.i(TAG, "Updating UserSettings fragment");
						// Posted to the UI thread like the observer rebuilds, because preferences
						// and views are changed below.
						getActivity().runOnUiThread(new Runnable() {

							public final void run() {
								if (mUserPresenter.getUser() == null) {
									if (mVisible) {
										toggleLoadingDialog(false);
										closeFragment();
									}
								} else {
									// Re-reads the user, the subscription flag and the adult list,
									// as each rebuild does.
									mUser = mUserPresenter.getUser();
									mIsSubscriptionEnabled = false;
									if (mUserPresenter.getUserPlanDetails() != null) {
										mIsSubscriptionEnabled = mUserPresenter.getUserPlanDetails().isEnabled();
									}
									mAdultUsers = mHouseholdPresenter.getAdults();
									if (mUser != null) {
										setHeaderText(mUser.getName());
										getActivity().setTitle(mUser.getName());
										mUserSettingsName.setText(mUser.getName());
										setupIconImage();
									}
									if (mUser != null) {
										// The host is checked for null in case the fragment
										// detached before the runnable ran.
										H2FragmentActivity hostActivity = (H2FragmentActivity) getActivity();
										if (hostActivity == null) {
											Log.e(TAG, "Got detached state in loadPreferences.");
										} else {
											boolean isPrimaryUser;
											boolean isCurrentUser;
											// Owner test by Android user id; a null id means not
											// the owner.
											if (mUser.getAndroidId() != null && mUser.getAndroidId().intValue() == MultipleProfileHelper.DEVICE_OWNER_ID) {
												isPrimaryUser = true;
											} else {
												isPrimaryUser = false;
											}
											// Signed-in user test by directed id.
											if (mUser.getDirectedId().equals(getCurrentUserDirectedId())) {
												isCurrentUser = true;
											} else {
												isCurrentUser = false;
											}
											// Each rebuild starts from an empty list.
											getPreferenceScreen().removeAll();
											Preference photoPreference = new Preference(hostActivity);
											photoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

												public final boolean onPreferenceClick(
														Preference clicked) {
													showIconPicker();
													return true;
												}

											});
											photoPreference.setTitle(R.string.set_profile_photo_title);
											photoPreference.setSummary(R.string.set_profile_photo_summary);
											// Edit entry for children and for the signed-in user,
											// as in the observer rebuilds.
											if (!mUser.getRole().isAdult() || isCurrentUser) {
												EditUserPreference editUserPreference = new EditUserPreference(
														hostActivity, mUser);
												editUserPreference.setKey(getString(R.string.user_settings_edit_profile));
												getPreferenceScreen().addPreference(editUserPreference);
											}
											if (!mUser.getRole().isAdult()) {
												getPreferenceScreen().addPreference(new ManageKFTContentPreference(
														hostActivity));
												if (mIsSubscriptionEnabled) {
													subscriptionPreference = new ManageKFTSubscriptionPreference(
															hostActivity);
													getPreferenceScreen().addPreference(
															subscriptionPreference);
												}
												getPreferenceScreen().addPreference(new ManageKFTDialyGoalsPreference(
														hostActivity));
												// No lock-screen or camera entries for cloud-only
												// children.
												if (mUser.getState() != UserState.CLOUD) {
													PreferenceScreen passwordScreen = getPreferenceScreen();
													TogglePreference passwordToggle = new TogglePreference(
															hostActivity);
													passwordToggle.setTitle(R.string.child_password_pref_title);
													// Uses the binding message 2 has just confirmed,
													// which is why the rebuild waits for message 3.
													passwordToggle.setChecked(isKeyguardSecured(mUser.getAndroidId()));
													passwordToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

														public final boolean onPreferenceChange(
																Preference changed,
																Object newValue) {
															// Hands the lock-screen change to the system
															// settings activity for this child's Android user.
															Intent intent = new Intent("com.android.settings.ACTION_LOCK_SCREEN");
															intent.putExtra("userId", mUser.getAndroidId());
															startActivity(intent);
															return true;
														}

													});
													passwordScreen.addPreference(passwordToggle);
													if (isKeyguardSecured(mUser.getAndroidId())) {
														getPreferenceScreen().addPreference(new ChangeChildPasswordPreference(
																hostActivity, mUser));
													}
													if (getActivity().getPackageManager().hasSystemFeature(
															PackageManager.FEATURE_CAMERA_ANY)) {
														PreferenceScreen cameraScreen = getPreferenceScreen();
														TogglePreference cameraToggle = new TogglePreference(
																hostActivity);
														cameraToggle.setTitle(R.string.camera_preference_title);
														cameraToggle.setSummary(R.string.camera_preference_summary);
														// The state lives in the household camera setting,
														// not in shared preferences.
														cameraToggle.setPersistent(false);
														cameraToggle.setChecked(HouseholdUtils.isCameraFeatureEnabled(
																getActivity().getContentResolver(), mUser.getAndroidId()));
														cameraToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

															public final boolean onPreferenceChange(
																	Preference changed,
																	Object newValue) {
																Boolean checked = (Boolean) newValue;
																HouseholdUtils.setCameraFeature(
																		getActivity().getContentResolver(),
																		checked.booleanValue(),
																		mUser.getAndroidId());
																if (checked
																		.booleanValue()) {
																	MetricsManager.recordCounterMetric(
																			getActivity(), "cameraFeatures",
																			"enabledCount");
																} else {
																	MetricsManager.recordCounterMetric(
																			getActivity(), "cameraFeatures",
																			"disabledCount");
																}
																// Keeps the auto-save entry enabled only while the
																// camera is on.
																Preference autoSavePhotosPref = getPreferenceScreen().findPreference("auto_save_photos");
																if (autoSavePhotosPref != null) {
																	autoSavePhotosPref.setEnabled(checked.booleanValue());
																}
																return true;
															}

														});
														cameraScreen.addPreference(cameraToggle);
														PreferenceScreen autoSaveScreen = getPreferenceScreen();
														RightCaretPreference autoSavePreference = new RightCaretPreference(
																hostActivity);
														autoSavePreference.setTitle(R.string.auto_save_photos_pref_title);
														// Key shared with the camera listener and with
														// onPreferenceTreeClick.
														autoSavePreference.setKey("auto_save_photos");
														autoSavePreference.setPersistent(false);
														autoSavePreference.setEnabled(HouseholdUtils.isCameraFeatureEnabled(
																getActivity().getContentResolver(),
																mUser.getAndroidId()));
														ComponentName componentName = new ComponentName(
																"com.amazon.photos",
																"com.amazon.gallery.thor.app.activity.ThorSettingsActivity");
														Intent intent = new Intent();
														intent.setComponent(componentName);
														autoSavePreference.setIntent(intent);
														autoSaveScreen.addPreference(autoSavePreference);
													}
												}
											}
											// The owner profile gets no visibility toggle and no
											// remove entry.
											if (!isPrimaryUser) {
												PreferenceScreen profileScreen = getPreferenceScreen();
												final TogglePreference profileToggle = new TogglePreference(
														hostActivity);
												profileToggle.setTitle(R.string.user_settings_toggle_profile);
												boolean isShown;
												if (mUser.getState() != UserState.CLOUD) {
													isShown = true;
												} else {
													isShown = false;
												}
												profileToggle.setChecked(isShown);
												int summaryResId;
												if (isShown) {
													summaryResId = R.string.user_settings_toggle_profile_summary_remove;
												} else {
													summaryResId = R.string.user_settings_toggle_profile_summary_add;
												}
												profileToggle.setSummary(summaryResId);
												profileToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

													public final boolean onPreferenceChange(
															Preference changed,
															Object newValue) {
														boolean result = false;
														boolean showProfile = ((Boolean) newValue)
																.booleanValue();
														// Refused without a network connection; result stays
														// false.
														if (NetworkUtils.showNoWifiDialogIfNecessary(changed.getContext())) {
															Log.w(TAG, "Skipped toggle profile due to lack of network connectivity.");
														} else if (showProfile) {
															// The same decision as the observer rebuilds,
															// written negated: a child on a device whose
															// keyguard is not secure gets the PIN dialog, while
															// an adult, or any profile on a secure device, may
															// be shown.
															if (!mUser.getRole().isAdult()
																	&& !((KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure()) {
																// a child profile needs a lock screen PIN before it can be shown
																(new SetPINDialogFragment())
																		.show(getFragmentManager(), "set pin");
															} else {
																MetricsManager.recordCounterMetric(
																		getActivity(), "showProfilesOnLockscreen");
																// The next refresh skips the household reload and
																// rebinding.
																mUserPresenter.replaceObserver(mUserUpdateObserver);
																mUserPresenter.toggleShowUser();
																result = true;
															}
														} else {
															// Hide dialog: the toggle unchecks when true is
															// returned, and cancel restores it.
															HideUserDialogFragment hideUserDialog = new HideUserDialogFragment();
															hideUserDialog.setOnClickListener(new DialogInterface.OnClickListener() {

																public final void onClick(
																		DialogInterface dialog,
																		int which) {
																	switch (which) {
																	default:
																		break;

																	// A positive click keeps the toggle off and routes
																	// the next refresh to mUserUpdateObserver.
																	case DialogInterface.BUTTON_POSITIVE:
																		profileToggle.setChecked(false);
																		profileToggle.setSummary(R.string.user_settings_toggle_profile_summary_add);
																		mUserPresenter.replaceObserver(mUserUpdateObserver);
																		return;
																	}
																}

															});
															hideUserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

																public final void onCancel(
																		DialogInterface dialog) {
																	profileToggle.setChecked(true);
																	profileToggle.setSummary(R.string.user_settings_toggle_profile_summary_remove);
																}

															});
															Bundle bundle = new Bundle();
															bundle.putParcelable("USER", mUser);
															hideUserDialog.setArguments(bundle);
															hideUserDialog.show(getFragmentManager(),"hide_user_dialog");
															result = true;
														}
														return result;
													}

												});
												profileScreen.addPreference(profileToggle);
												getPreferenceScreen().addPreference(new RemoveUserPreference(
														hostActivity, mUser));
											}
											// Sharing entries for other adults only.
											if (mUser.getRole().isAdult()
													&& !isCurrentUser) {
												boolean sharingEnabled = SharingBitUtils.isSharingEnabledForType(
														SharingBitUtils.SharingType.CONTENT, mHouseholdPresenter.getHouseholdSharingMap());
												PreferenceScreen sharingScreen = getPreferenceScreen();
												Activity activity = getActivity();
												EnableSharingPreference sharingPreference = new EnableSharingPreference(
														activity, sharingEnabled, mUser);
												if (sharingEnabled) {
													sharingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

														public final boolean onPreferenceClick(
																Preference clicked) {
															ConfirmSharingOptionFragment confirmFragment = new ConfirmSharingOptionFragment();
															Bundle bundle = new Bundle();
															// false marks a disable request; the dialog names
															// the other adult relative to the signed-in user.
															bundle.putBoolean("key_is_enabling_sharing", false);
															AmazonUser otherAdult = UserUtils.getOtherAdultUser(
																	mHouseholdPresenter.getAdults(),getCurrentUserDirectedId());
															String otherUserName = UserUtils.getUserName(otherAdult);
															bundle.putString("key_other_user_name", otherUserName);
															confirmFragment.setArguments(bundle);
															confirmFragment.setOnClickListener(new DialogInterface.OnClickListener() {

																public final void onClick(
																		DialogInterface dialog,
																		int which) {
																	switch (which) {
																	default:
																		return;

																	case DialogInterface.BUTTON_POSITIVE:
																		break;
																	}
																	Log.i(TAG,
																			"Clicked on positive button, reloading user data");
																	// A confirmed sharing change reruns the full chain
																	// so the household sharing map is reloaded.
																	mUserPresenter.replaceObserver(mUserPresenterObserver);
																	toggleLoadingDialog(true);
																	mUserPresenter.loadData(false);
																}

															});
															confirmFragment.show(
																	getFragmentManager(),"confirmSharingOption");
															return true;
														}

													});
												} else {
													// When sharing is off, the entry launches the
													// enable-sharing flow through onPreferenceTreeClick.
													Intent intent = new Intent("com.amazon.h2sharingsettings.ENABLE_SHARING");
													intent.putExtra("FlowType", FlowControlUtils.FlowType.EDIT_ADULT.name());
													intent.putExtra("isOwner", true);
													sharingPreference.setIntent(intent);
												}
												sharingScreen.addPreference(sharingPreference);
												if (sharingEnabled) {
													PreferenceScreen contentTypesScreen = getPreferenceScreen();
													RightCaretPreference contentTypesPreference = new RightCaretPreference(getActivity());
													contentTypesPreference.setTitle(R.string.content_type_sharing_pref_title);
													contentTypesPreference.setSummary(getActivity().getString(
															R.string.content_type_sharing_pref_summary, mUser.getName()));
													Intent contentTypesIntent = new Intent("com.amazon.h2sharingsettings.SHARE_FOR_CONTENT_TYPES");
													// The sharing screens receive the signed-in user's
													// directed id.
													contentTypesIntent.putExtra("directedId",getCurrentUserDirectedId());
													contentTypesPreference.setIntent(contentTypesIntent);
													contentTypesScreen.addPreference(contentTypesPreference);
													PreferenceScreen deviceTypesScreen = getPreferenceScreen();
													RightCaretPreference deviceTypesPreference = new RightCaretPreference(getActivity());
													deviceTypesPreference.setTitle(
															getActivity().getString(
																	R.string.device_type_sharing_pref_title,
																	mUser.getName()));
													Intent deviceTypesIntent = new Intent(
															"com.amazon.h2sharingsettings.SHARE_FOR_DEVICE_TYPES");
													deviceTypesIntent.putExtra("user_name",
																	mUser.getName());
													deviceTypesIntent.putExtra(
															"directedId",
															getCurrentUserDirectedId());
													deviceTypesPreference
															.setIntent(deviceTypesIntent);
													deviceTypesScreen
															.addPreference(deviceTypesPreference);
												}
											}
										}
									}
									// Plan-title refresh, then the loading dialog is hidden.
									updateSubscriptionSummary();
									toggleLoadingDialog(false);
								}
							}

						});
						return;
					}
				// Binds the keyguard service, then continues to message 3. The follow-up message
				// is obtained before the state check but is sent only on a path that passed it.
				case 2:
					final Message finished = obtainMessage(3);
					if (mIsBackground || isRemoving()
							|| !isAdded()) {
						Log.i(TAG,
								"update() - Fragment is not in foreground or in invalid state");
						return;
					} else {
						Log.i(TAG,
								"In bindKeyguardService, mBoundToKeyguardService: "
										+ mBoundToKeyguardService);
						// Already bound: rebuild at once, without a second bind.
						if (mBoundToKeyguardService) {
							Log.i(TAG,
									"Already bound to keyguard service");
							finished.sendToTarget();
							return;
						} else {
							// The result of bind is only logged; the rebuild waits for
							// onConnected.
							boolean bound = mKeyguardManager
									.bind(new AmazonKeyguardManager.IAmazonKeyguardConnection() {

										// After a disconnect, the next message 2 binds again.
										public final void onDisconnected() {
											mBoundToKeyguardService = false;
											Log.i(TAG, "Disconnected from keyguard service");
										}

										// onConnected may arrive after onStop, which had no
										// binding to release; it is released here, and the next
										// onStart binds again through message 2.
										public final void onConnected() {
											if (mIsBackground) {
												mKeyguardManager.unbind();
												return;
											}
											// Marks the binding before sending message 3, so that
											// rebuild and later message 2 runs see it as bound.
											mBoundToKeyguardService = true;
											Log.i(TAG, "Connected to Keyguard service");
											finished.sendToTarget();
										}

									});
							Log.i(TAG, "KeyguardServce isBound= " + bound);
							return;
						}
					}
				default:
					break;
				}

            }

        };
    }

    /**
     * Requires arguments. A parcelled user under "USER" takes precedence over a plain
     * "directedId"; either way only a directed id reaches UserPresenter, and with neither an
     * IllegalArgumentException is thrown. Presenters and observers are set up here, before onStart
     * begins the first load.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        boolean missingUser = false;
        super.onCreate(savedInstanceState);
        // Starts from an empty preference screen; every entry is added in code by the rebuilds.
        addPreferencesFromResource(R.layout.empty_preference_screen);
        Bundle arguments = getArguments();
        if (arguments == null)
        {
            throw new IllegalArgumentException("Cannot create a UserSettingsFragment without a user argument.");
        }
        if (arguments.containsKey("USER"))
        {
            AmazonUser argumentUser = (AmazonUser)arguments.getParcelable("USER");
            mUserPresenter = new UserPresenter(getActivity(), mDialogManager, argumentUser.getDirectedId());
        } else
        if (arguments.containsKey("directedId"))
        {
            mUserPresenter = new UserPresenter(getActivity(), mDialogManager, arguments.getString("directedId"));
        } else
        {
            missingUser = true;
        }
        if (missingUser)
        {
            throw new IllegalArgumentException("Cannot create a UserSettingsFragment without user detail");
        } else
        {
            mHouseholdPresenter = new HouseholdPresenter(getActivity(), mDialogManager);
            // The Amazon keyguard service object is fetched by its service name and cast. It stays
            // unbound until message 2.
            mKeyguardManager = (AmazonKeyguardManager)getActivity().getSystemService("amazon_keyguard_service");
            // Attached here so the first load, begun in onStart, reports back to this fragment.
            mHouseholdPresenter.setObserver(mHouseholdPresenterObserver);
            mUserPresenter.setObserver(mUserPresenterObserver);
            return;
        }
    }

    /**
     * Inflates a layout with an icon and name header and keeps both views for the rebuilds and
     * setupIconImage. This runs before onStart, so they exist before any rebuild.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.user_settings_fragment, container, false);
        mUserSettingsIcon = (ImageView)view.findViewById(R.id.user_settings_icon);
        mUserSettingsName = (TextView)view.findViewById(R.id.user_settings_name);
        return view;
    }

    /**
     * Each start reruns the full chain. It clears the background flag and reinstalls the
     * full-reload observer, replacing mUserUpdateObserver if an earlier change left it in place.
     * It then shows the loading dialog, which the end of the rebuild hides, and loads the user.
     */
    public void onStart()
    {
        super.onStart();
        mIsBackground = false;
        mUserPresenter.replaceObserver(mUserPresenterObserver);
        toggleLoadingDialog(true);
        mUserPresenter.loadData(false);
    }

    /**
     * Routes clicks by preference key. The three child entries build their own intents, edit
     * profile and auto-save are started directly, and any other entry uses the intent set on it.
     * Intents from the shared path also get the host activity's extras; with no intent the click
     * goes to the superclass.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen prefScreen, Preference preference)
    {
        String key = preference.getKey();
        clearBackPressedListener();
        Intent intent = null;
        // Keys listed in kft_preference_keys are the child entries. A listed key matching none of
        // the three checks leaves intent null and falls through to the superclass.
        if (Arrays.asList(getResources().getStringArray(R.array.kft_preference_keys)).contains(key))
        {
            if (getResources().getString(R.string.manage_child_content_pref_key).equals(key))
            {
                // Content management is scoped to the shown child's directed id.
                intent = new Intent("com.amazon.tahoe.settings.KSM_WHITELISTING_UNPROTECTED");
                intent.putExtra("directedId", mUser.getDirectedId());
            } else
            if (getResources().getString(R.string.manage_free_time_subscription_pref_key).equals(key))
            {
                // Subscription management gets no directed id of its own; it still receives the
                // host extras below.
                intent = new Intent("com.amazon.tahoe.action.DISPLAY_WEBVIEW_ACTIVITY");
            } else
            if (getResources().getString(R.string.manage_dialy_goals_pref_key).equals(key))
            {
                intent = new Intent("com.amazon.tahoe.settings.SETTINGS_ACTIVITY");
                intent.putExtra("directedId", mUser.getDirectedId());
                // Daily goals open the settings activity at its time-limits page for this child.
                intent.putExtra("page", "PAGE_TIME_LIMITS_SETTING_EXTRA");
            }
        } else
        {
            if (getResources().getString(R.string.user_settings_edit_profile).equals(key))
            {
                Intent editIntent = new Intent("com.amazon.alta.EDIT_USER");
                editIntent.putExtra("USER", mUser);
                // Request code 7 is matched in onActivityResult, which reloads the profile after a
                // successful edit.
                startActivityForResult(editIntent, 7);
                return true;
            }
            if ("auto_save_photos".equals(key))
            {
                // The explicit photos-settings intent is started as it is, without the host
                // activity's extras.
                intent = preference.getIntent();
                startActivity(intent);
                return true;
            }

            // Remaining entries, such as the sharing ones, carry their own intents; an entry
            // without one gives null.
            intent = preference.getIntent();
        }

        if (intent != null)
        {
            Intent activityIntent = getActivity().getIntent();
            if (intent != null && activityIntent != null)
            {
                // Copies the extras that launched the host activity into the outgoing intent.
                intent.putExtras(activityIntent);
            }
            startActivity(intent);
            return true;
        } else
        {
            return super.onPreferenceTreeClick(prefScreen, preference);
        }
    }

    /**
     * Lets the user pick an image from the photos app only. Request code 1 ties the result to the
     * icon branch of onActivityResult.
     */
    protected final void showIconPicker()
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setPackage("com.amazon.photos");
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and edits change nothing.
        if (resultCode == Activity.RESULT_OK)
        {
            // Request 1 is the icon picker and request 7 is the profile edit; any other code is
            // ignored.
            switch (requestCode)
            {
            default:
                return;

            case 1:
            {
            	ContentResolver contentResolver = getActivity().getContentResolver();
            	Uri uri = data.getData();
            	// Resolves the picked content URI to a file path through the MediaStore DATA
            	// column, because setupIconImage decodes the icon from a file path.
            	String[] filePathColumn = {MediaStore.Images.Media.DATA};
            	Cursor cursor = contentResolver.query(uri,filePathColumn, null, null, null);
            	cursor.moveToFirst();

            	String iconPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            	cursor.close();
                // The new path is stored on both the user and its metadata, and the remote icon
                // location is cleared on both so the local file becomes the icon.
                mUser.setIconPath(iconPath);
                mUser.setIconRemoteLocation(null);
                mUser.getUserMetadata().setIconPath(iconPath);
                mUser.getUserMetadata().setIconRemoteLocation(null);
                // Shows the picked image right away; the user presenter is not reloaded here.
                setupIconImage();
                return;
            }

            case 7:
                // An edit may change the name or icon, so the full chain reruns under the
                // full-reload observer.
                mUserPresenter.replaceObserver(mUserPresenterObserver);
                toggleLoadingDialog(true);
                mUserPresenter.loadData(false);
                return;
            }
        }
    }

    /**
     * Draws the profile icon from a local file, falling back to the placeholder when the path is
     * null, empty or names no existing file. Example: an icon path whose file was deleted shows
     * the placeholder. mUser and the icon view must already be set.
     */
    final void setupIconImage()
    {
        String iconPath = mUser.getIconPath();
        if (Utils.isNullOrEmpty(iconPath) || !(new File(iconPath)).exists())
        {
            iconPath = FileUtils.getPlaceholderIconPath();
        }
        mUserSettingsIcon.setImageBitmap(BitmapFactory.decodeFile(iconPath));
    }

    /**
     * Cleared before the superclass pause, so a rebuild that finds no user no longer closes the
     * fragment once it is paused.
     */
    public void onPause()
    {
        mVisible = false;
        super.onPause();
    }

    /**
     * Marks the fragment visible and refreshes the plan title of the subscription entry left by
     * the last rebuild, if there is one.
     */
    public void onResume()
    {
        super.onResume();
        mVisible = true;
        updateSubscriptionSummary();
    }

    /**
     * Marks the fragment as backgrounded, so pending handler messages, observer updates and
     * FreeTime callbacks stop, then releases the keyguard binding if it is held.
     */
    public void onStop()
    {
        super.onStop();
        mIsBackground = true;
        if (mBoundToKeyguardService)
        {
            Log.i(TAG, "Unbinding from keyguard service");
            mKeyguardManager.unbind();
            mBoundToKeyguardService = false;
            return;
        } else
        {
            Log.i(TAG, "Keyguard service not bound already, not unbinding");
            return;
        }
    }

    /**
     * Acts only for a child user whose last rebuild added a subscription entry. It shows a loading
     * summary, then asks FreeTime for the plan details of the child's directed id; the callback
     * replaces the summary with the plan title.
     */
    final void updateSubscriptionSummary()
    {
        if (mUserPresenter.getUser() != null && !mUserPresenter.getUser().getRole().isAdult() && subscriptionPreference != null)
        {
            subscriptionPreference.setSummary(R.string.manage_free_time_subscription_summary_loading);
            FreeTimeAPI freeTimeApi = new FreeTimeAPI(getActivity());
            String directedId = mUserPresenter.getUser().getDirectedId();
            IFreeTimeCallback.IPlanDetailsCallback planDetailsCallback = new IFreeTimeCallback.IPlanDetailsCallback()
            {

                public final void onResult(PlanDetailsResponse response)
                {
                    // Results arriving after onStop, during removal or while detached, and null
                    // responses, are dropped, and the loading summary stays.
                    if (mIsBackground || isRemoving() || !isAdded() || response == null)
                    {
                        Log.e(TAG, "FreeTime response is not recorded, fragment not in valid state or response is null");
                        return;
                    }
                    Log.i(TAG, "FreeTime Response status:" + response.succeeded());
                    // A failed response is only logged; its plan title is still shown.
                    if (!response.succeeded())
                    {
                        Log.e(TAG, "FreeTime response failed, ErrorMsg: " + response.getMessage());
                    }
                    String planTitle = response.getPlanTitle();
                    Log.i(TAG, "PlanTitle updated: " + planTitle);
                    subscriptionPreference.setSummary(planTitle);
                }

            };
            freeTimeApi.getSubscriptionPlanDetails(directedId, planDetailsCallback);
        }
    }

    /**
     * Asks the bound keyguard service whether the given Android user has a secure lock screen;
     * callers need the binding made by message 2.
     */
    final boolean isKeyguardSecured(int userId)
    {
        return mKeyguardManager.isKeyguardSecure(userId);
    }

    /**
     * Releases the user presenter and nulls it before the superclass destroy.
     */
    public void onDestroy()
    {
        if (mUserPresenter != null)
        {
            mUserPresenter.cleanup();
            mUserPresenter = null;
        }
        super.onDestroy();
    }

    /**
     * Shows at most one indeterminate, non-cancelable loading dialog. Repeated show calls reuse
     * it; hide dismisses it and forgets it, so the next show creates a new one. Hiding when none
     * is shown does nothing.
     */
    final void toggleLoadingDialog(boolean show)
    {
        if (show)
        {
            if (mLoadingDialog == null)
            {
                mLoadingDialog = ProgressDialog.show(getActivity(), null, getResources().getText(R.string.loading), true, false);
            }
        } else
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
            return;
        }
    }

}
