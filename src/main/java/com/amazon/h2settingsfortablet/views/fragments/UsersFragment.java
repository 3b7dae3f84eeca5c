/*
 * Lists the household's adult and child profiles as preferences, plus add-profile entries and an
 * optional payment-info entry, and routes taps to the matching screens. A HouseholdPresenter
 * reloads data on every start. Its observer calls update(), which clears the preference screen and
 * rebuilds it from the presenter's adults, children and sharing map. The current user is the
 * targetAdultDirectedId argument when present, otherwise the active user. That user's row is
 * marked, their name is passed to the add-adult hand-over, and their id goes into the extras.
 * Before adding a child, an adult must first have a secure lock screen, which SetPINDialogFragment
 * asks them to set.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.dcp.settings.SettingBoolean;
import com.amazon.h2settingsfortablet.H2FragmentActivity;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.metrics.MetricsManager;
import com.amazon.h2settingsfortablet.presenters.HouseholdPresenter;
import com.amazon.h2settingsfortablet.presenters.IH2Observer;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils;
import com.amazon.h2settingsfortablet.utils.H2Utils;
import com.amazon.h2settingsfortablet.utils.SharingBitUtils;
import com.amazon.h2settingsfortablet.utils.URLSpanNoUnderline;
import com.amazon.h2settingsfortablet.utils.UserUtils;
import com.amazon.h2settingsfortablet.views.preferences.AddUserPreference;
import com.amazon.h2settingsfortablet.views.preferences.RightCaretPreference;
import com.amazon.h2settingsfortablet.views.preferences.UserPreference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Observable;

public class UsersFragment extends H2PreferenceFragment {

    private static final String TAG = Utils.getTag(UsersFragment.class);

    private HouseholdPresenter  mHouseholdPresenter;

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Starts from an empty screen. update() adds every row later.
        this.addPreferencesFromResource(R.layout.empty_preference_screen);

        mHouseholdPresenter = new HouseholdPresenter(getActivity(), mDialogManager);
        // The observer is registered before the first load in onStart, so the first result reaches
        // update().
        mHouseholdPresenter.setObserver(mHouseholdPresenterObserver);

        Bundle currentUserDirectedIdInStringBundle = new Bundle();
        // The id is worked out once, from the arguments present at creation, and merged into
        // mExtrasToBePassed.
        currentUserDirectedIdInStringBundle.putString("currentUserDirectedId", getCurrentUserDirectedId());
        mExtrasToBePassed.putAll(currentUserDirectedIdInStringBundle);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        final View usersFragment = inflater.inflate(R.layout.users_fragment, container, false);

        // The default summary is kept only when the per-PFM setting is true. A null PFM or an
        // unset setting counts as not shared, and the summary without Audible is used instead.
        boolean isAudible = false;
        String pfm = UserUtils.getUserPFM(getActivity().getApplicationContext());
        if (pfm != null) {
            isAudible = new SettingBoolean("is_audiobook_shared_" + pfm,
                    false).getValue();
        }

        if (!isAudible) {
            TextView usersSummary = (TextView) usersFragment.findViewById(R.id.users_summary_view);
            usersSummary.setText(getString(R.string.users_summary_without_audible));
        }
        TextView usersSummaryLearnMore = (TextView) usersFragment.findViewById(R.id.users_summary_learn_more);
        // Makes the link spans in the learn-more text clickable. Their underlines are then
        // stripped.
        usersSummaryLearnMore.setMovementMethod(LinkMovementMethod.getInstance());
        URLSpanNoUnderline.stripUnderlines(usersSummaryLearnMore);

        return usersFragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((H2FragmentActivity) getActivity()).ensureDeviceRegistration();

        // Counted each time the host activity is created, including after recreation.
        MetricsManager.recordCounterMetric(getActivity(), "viewProfiles");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads on every start, so the list refreshes after returning from the add, edit or
        // remove screens.
        mHouseholdPresenter.loadData(true, 1);
    }

    @Override
    protected final String getHeaderText() {
        return getString(R.string.users_title);
    }

    private final IH2Observer mHouseholdPresenterObserver = new IH2Observer() {

        @Override
        public final void update(final Observable observable, final Object data) {
            // A successful load rebuilds the whole list.
            UsersFragment.this.update();
        }

        @Override
        public final void onError(final int errorMessage) {
            // Errors that handleError consumes leave the list as it is. Any other error shows its
            // dialog and still rebuilds the list from whatever data the presenter holds.
            if (!H2Utils.handleError(getActivity(), errorMessage)) {
                getDialogManager().showErrorDialog(errorMessage);
                UsersFragment.this.update();
            }
        }
    };

    @Override
    public void onDestroy() {
        // The null check and the reset make a second call skip cleanup.
        if (mHouseholdPresenter != null) {
            mHouseholdPresenter.cleanup();
            mHouseholdPresenter = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
        clearBackPressedListener();
        final Intent intent;
        // Both add entries first check whether profile creation is blocked. If it is, an
        // explanatory dialog is shown and the click is consumed without starting anything.
        if (getString(R.string.users_add_adult).equals(preference.getKey())) {
            if (H2Utils.isProfileCreationBlocked(getActivity())) {
                mDialogManager.showDialog(R.string.profile_creation_blocked_title, R.string.profile_creation_blocked_msg);
                return true;
            }
            intent = new Intent("com.amazon.h2settingsfortablet.HANDOVER_PROMPT");
            // The current user is looked up among the adults only. Their name is shown by the
            // hand-over prompt.
            AmazonUser currentUser = UserUtils.getUser(mHouseholdPresenter.getAdults(), getCurrentUserDirectedId());
            UserUtils.getOtherAdultUser(mHouseholdPresenter.getAdults(), getCurrentUserDirectedId());
            intent.putExtra("hand_over_from_name", UserUtils.getUserName(currentUser));
            intent.putExtra("FlowType", FlowControlUtils.FlowType.ADD_ADULT.name());
        } else if (getString(R.string.users_add_child).equals(preference.getKey())) {
            if (H2Utils.isProfileCreationBlocked(getActivity())) {
                mDialogManager.showDialog(R.string.profile_creation_blocked_title, R.string.profile_creation_blocked_msg);
                return true;
            }
            boolean isCurrentUserChild = false;
            // A missing role counts as adult. Any value other than "ADULT" counts as child.
            String userRole = Settings.Secure.getString(getActivity().getContentResolver(), "USER_ROLE");
            if(userRole != null && !userRole.equals("ADULT")) {
                isCurrentUserChild = true;
            }

            KeyguardManager myKM = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            // An adult without a secure keyguard gets the set-PIN dialog instead. Its tag makes
            // that dialog open the child editor once the PIN is set. A child skips this check.
            if(!myKM.isKeyguardSecure() && !isCurrentUserChild) {
                // lock screen is not set
                final SetPINDialogFragment setPinDialogFragment = new SetPINDialogFragment();
                setPinDialogFragment.show(getFragmentManager(), "set_pin_add_child");
                return true;
            }

            intent = new Intent("com.amazon.alta.EDIT_USER");
            Bundle arguments = getArguments();
            // When the screen was opened for a specific adult, that adult's id is passed on to the
            // child editor.
            if(arguments != null && arguments.containsKey("targetAdultDirectedId")) {
                intent.putExtra("targetAdultDirectedId", arguments.getString("targetAdultDirectedId"));
            }

            intent.putExtra("FOR_CHILD", true);
        } else {
            // Other rows use their own intent, with the host activity's extras added. A row with
            // no intent, such as one cleared in update(), falls back to the default click
            // handling.
            intent = preference.getIntent();
            final Intent activityIntent = getActivity().getIntent();

            if ((intent != null) && (activityIntent != null)) {
                intent.putExtras(activityIntent);
            }
        }

        if (intent != null) {
            startActivity(intent);
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        return true;
    }

    public final void update() {
        final H2FragmentActivity activity = (H2FragmentActivity) getActivity();

        // An update can arrive after the fragment is detached. With no activity, nothing is
        // rebuilt.
        if (activity == null) {
            Log.e(TAG, "Got detached state in update.");
            return;
        }

        mDialogManager.removeDialog();

        final Collection<AmazonUser> adults = mHouseholdPresenter.getAdults();
        final Collection<AmazonUser> children = mHouseholdPresenter.getChildren();

        // With no adults the activity is finished, but the rest of this rebuild still runs.
        if (adults.size() == 0) {
            activity.finish();
        }

        // Removing every row before re-adding keeps repeated updates from duplicating rows.
        this.getPreferenceScreen().removeAll();

        final boolean isContentSharingEnabled = SharingBitUtils.isSharingEnabledForType(SharingBitUtils.SharingType.CONTENT,
                                                                                        mHouseholdPresenter.getHouseholdSharingMap());

        // combine adults and children into one combined collection
        final ArrayList<AmazonUser> combined = new ArrayList<>(adults.size() + children.size());
        final ArrayList<AmazonUser> adultsList = new ArrayList<>(adults);
        // Each group is sorted separately by AmazonUser's natural order, and all adults are listed
        // before all children.
        Collections.sort(adultsList);
        final ArrayList<AmazonUser> childrenList = new ArrayList<>(children);
        Collections.sort(childrenList);
        combined.addAll(adultsList);
        combined.addAll(childrenList);

        for (AmazonUser user : combined) {
            // The last argument marks the row that belongs to the current user.
            UserPreference userPreference = new UserPreference(activity, user, isContentSharingEnabled, user.getDirectedId().equals(getCurrentUserDirectedId()));
            // Without a household id, the rows lose their intent, widget and summary, so they only
            // display the profiles.
            if (mHouseholdPresenter.isHouseholdIdNullOrEmpty()) {
                userPreference.setIntent(null);
                userPreference.setWidgetLayoutResource(0);
                userPreference.setSummary(null);
            }

            this.getPreferenceScreen().addPreference(userPreference);
        }

        // The add-adult entry appears only below two adults, and the add-child entry only below
        // four children. For example, with one adult and four children only add-adult is shown.
        if (adults.size() < 2) {
            this.getPreferenceScreen().addPreference(new AddUserPreference(activity, true));
        }

        if (children.size() < 4) {
            this.getPreferenceScreen().addPreference(new AddUserPreference(activity, false));
        }

        // Payment info is offered only when wallet sharing is on and there are exactly two adults.
        if (SharingBitUtils.isSharingEnabledForType(SharingBitUtils.SharingType.WALLET, mHouseholdPresenter.getHouseholdSharingMap())) {
            if (adults.size() == 2) {
                final PreferenceScreen preferenceScreen = this.getPreferenceScreen();

                final RightCaretPreference paymentInfoPreference = new RightCaretPreference(getActivity());
                paymentInfoPreference.setTitle(R.string.payment_info_pref_title);
                paymentInfoPreference.setSummary(R.string.payment_info_pref_summary);
                paymentInfoPreference.setIntent(new Intent("com.amazon.h2sharingsettings.PAYMENT_INFO"));
                preferenceScreen.addPreference(paymentInfoPreference);
            }
        }
    }

    @Override
    protected final String getCurrentUserDirectedId() {
        Bundle arguments = getArguments();
        String currentUserDirectedId;
        // A targeted adult in the arguments takes priority over the active user. The lookup is
        // repeated on each call.
        if(arguments != null && arguments.containsKey("targetAdultDirectedId")) {
            Log.i(TAG, "Has the KFT_TARGETTED_ADULT_DIRECTED_ID extra");
            currentUserDirectedId = arguments.getString("targetAdultDirectedId");
        } else {
            currentUserDirectedId = UserUtils.getActiveUserDirectedId(getActivity());
        }

        return currentUserDirectedId;
    }
}
