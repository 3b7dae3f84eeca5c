/*
 * Signs an adult in from an email and password form and then, depending on the fragment arguments,
 * either only reports success to the hosting activity, adds the signed-in account to the
 * household, or reloads household data and moves on. saveProfile sends the credentials to the
 * account manager, and a challenged sign-in is retried through a web sign-in screen whose success
 * handling repeats the direct path. onActivityCreated registers a first observer and loads the
 * household, recording the adults and the children present before any merge. After a successful
 * sign-in the presenter's observer is swapped to mHouseholdPresenterObserver, whose reload result
 * compares children against that baseline and starts either an import-children or an
 * enable-sharing activity. Closing goes through closeFragment, which hands mActivityResult to the
 * activity.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.IH2Callback;
import com.amazon.alta.h2shared.utils.NetworkUtils;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.H2FragmentActivity;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.SettingsActivity;
import com.amazon.h2settingsfortablet.metrics.MetricsManager;
import com.amazon.h2settingsfortablet.presenters.HouseholdPresenter;
import com.amazon.h2settingsfortablet.presenters.IH2Observer;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils;
import com.amazon.h2settingsfortablet.utils.H2Utils;
import com.amazon.h2settingsfortablet.utils.UserUtils;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.SigninOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;

/**
 * This fragment signs an adult in to join the household, enable sharing or authorize a payment.
 */
public class JoinHouseholdAuthenticationFragment extends H2Fragment {

    /**
     * Log tag built from the class by Utils.getTag; it is static so the static saveProfile and its
     * anonymous callbacks can log without a fragment instance.
     */
    static final String TAG = Utils.getTag(JoinHouseholdAuthenticationFragment.class);

    //For metrics
    long mAddProfileStartTime;

    /**
     * Email field; in the payment and enable-sharing flows the first household load fills it with
     * a known adult's email and disables it, which also moves focus to the password field in
     * refreshFocus.
     */
    EditText mEmail;
    /**
     * Password field; it starts with visible text and is cleared after every failed sign-in so the
     * user retypes it.
     */
    EditText mPassword;
    /**
     * Created in onCreate and released and nulled in onDestroy. Its observer is replaced twice:
     * first by the initial-load observer in onActivityCreated, then by mHouseholdPresenterObserver
     * after a successful sign-in, so each loadData result reaches whichever observer was set last.
     */
    HouseholdPresenter mHouseholdPresenter;
    /**
     * Set in onActivityCreated from the "populate_current_user_email" argument; when true the
     * header, description and button read as a sign-in and the current user's own email is filled
     * in.
     */
    boolean mIsPaymentAuthFlow;
    /**
     * Set in onActivityCreated from the "enable_sharing_auth" argument; when true the other
     * adult's email is filled in and the header uses the family library title.
     */
    boolean mIsEnableSharingAuthFlow;
    /**
     * Read in onCreate from "auth_only"; when true a successful sign-in only sets RESULT_OK and
     * closes, without adding a user or reloading household data.
     */
    boolean mIsAuthOnly;
    /**
     * Description text under the header; onCreateView fills it with the current user's name and
     * the payment flow replaces it.
     */
    private TextView mTextView;
    /**
     * Name from the "current_user_name" argument, formatted into the description; stays null when
     * the fragment has no arguments.
     */
    private String mCurrentUserName;
    /**
     * Next button; enabled only while both fields hold text, and the keyboard handlers check that
     * state before calling saveProfile.
     */
    private Button mNextButton;
    private Button mCancelButton;
    /**
     * When checked the password is masked, when unchecked it is shown; the field starts unmasked.
     */
    private CheckBox mHidePassword;
    /**
     * True between onStop and onStart; both presenter observers return early while it is set, so a
     * load that finishes in the background changes nothing.
     */
    private boolean mIsBackground;
    /**
     * Result passed to the activity by closeFragment; it stays RESULT_CANCELED unless an auth-only
     * sign-in succeeds or the post-sign-in reload reaches mHouseholdPresenterObserver.
     */
    int mActivityResult = Activity.RESULT_CANCELED;
    /**
     * Adults from the initial household load, used to look up which email to prefill.
     */
    private Collection<AmazonUser> mAdultUsers;
    /**
     * Children from the initial load; the post-sign-in observer subtracts these to find children
     * that arrived with the merged account.
     */
    private Collection<AmazonUser> mChildrenBeforeMerge;
    /**
     * Children after the post-sign-in reload, reduced to those not in mChildrenBeforeMerge;
     * getChildIds reads it.
     */
    private Collection<AmazonUser> mChildrenAfterMerge;

    /*
     * Called when the fragment is created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The base fragment must be created first; the presenter below takes mDialogManager from
        // it.
        super.onCreate(savedInstanceState);

        //init presenter
        mHouseholdPresenter = new HouseholdPresenter(getActivity(), mDialogManager);

        // With no arguments mIsAuthOnly stays false and mCurrentUserName stays null, so the
        // description is formatted with a null name.
        Bundle args = getArguments();
        if (null != args) {
            mIsAuthOnly = args.getBoolean("auth_only", false);
            mCurrentUserName = args.getString("current_user_name");
        }
    }

    @Override
    public void onStart() {
        // onCreateView has already run by onStart, so the fields and button used below exist.
        super.onStart();
        // Clearing the flag lets presenter updates be handled again after the fragment returns to
        // the foreground.
        mIsBackground = false;
        // Re-syncs the button with the field contents, for example after restored text that
        // arrived without a change event being handled.
        updateSaveButtonState();
    }

    /**
     * Called when the next button is clicked or the enter key is pressed. Authenticates the
     * entered account and, in the add adult flow, adds it to the household.
     */
    static void saveProfile(final JoinHouseholdAuthenticationFragment fragment) {
        // Takes the fragment explicitly because the method is static; the cast requires the host
        // activity to be an H2FragmentActivity.
        final H2FragmentActivity activity = (H2FragmentActivity) fragment.getActivity();
        // When there is no network a dialog is shown by the helper and nothing else happens, not
        // even the progress dialog.
        if (NetworkUtils.showNoWifiDialogIfNecessary(activity)) {
            Log.w(TAG, "Skipped save profile due to lack of network connectivity.");
            return;
        } else if (H2Utils.isProfileCreationBlocked(activity)) {
            // Profile creation can be blocked on the device; a titled dialog explains it and
            // sign-in is not attempted.
            fragment.mDialogManager.showDialog(
                    R.string.profile_creation_blocked_title,
                    R.string.profile_creation_blocked_msg);
            return;
        }
        // grab all fields and perform validation
        fragment.mDialogManager.showProgressDialog(fragment.getString(R.string.loading));
        // The loading dialog is already up at this point; every failure branch below removes or
        // replaces it through the dialog manager.
        final String email = fragment.mEmail.getText().toString();
        final String password = fragment.mPassword.getText().toString();
        // Both fields must be non-empty; for example an email with an empty password goes straight
        // to the missing-fields error at the end.
        if (Utils.isNotEmpty(email) && Utils.isNotEmpty(password)) {
            // The account manager comes from the host activity, so this cast requires it to be a
            // SettingsActivity as well.
            final MAPAccountManager mapAccountManager =
                ((SettingsActivity) fragment.getActivity()).getMAPAccountManager();
            // Request bundle with the account name and password under the keys the account manager
            // reads, plus two fixed sign-in page options. It is final because the challenge retry
            // in onError adds the challenge data to this same bundle and resends it.
            final Bundle dtBundle = new Bundle();
            dtBundle.putString("authAccount", email);
            dtBundle.putString("password", password);
            dtBundle.putString("com.amazon.identity.ap.assoc_handle",
                "amzn_device_na");
            dtBundle.putString("com.amazon.identity.ap.pageid",
                "amzn_device_common_dark");

            Log.i(TAG, "Authenticating user...");
            // Authentication is asynchronous; the result comes back through the Callback below, on
            // success with a bundle of account properties and on failure with an error bundle.
            mapAccountManager.authenticateAccount(dtBundle,
                    new Callback() {
                        @Override
                        public void onSuccess(final Bundle bundle) {
                            // Success needs both an account id and an access token in the returned
                            // bundle; either one missing is treated as a failed sign-in with its
                            // own message.
                            Log.i(TAG,"In Authentication onSuccess");
                            // Make sure the user has an acctId. If missing, something went wrong,
                            // we show the user an auth error message.
                            final String acctId = bundle.getString(
                                    "com.amazon.dcp.sso.property.account.acctId");
                            // An empty or missing account id leads to the generic auth error
                            // branch further down.
                            if (Utils.isNotEmpty(acctId)) {
                                // The access token is what addWarmUser needs to add the account;
                                // without it the token-specific error is shown.
                                final String registeredToken = bundle.getString(
                                        "com.amazon.dcp.sso.AddAccount.options.AccessToken");
                                if (Utils.isNotEmpty(registeredToken)){
                                    // Auth-only callers want just the credential check, so the
                                    // result is set to OK and the fragment closes with it.
                                    if (fragment.mIsAuthOnly) {
                                        fragment.mActivityResult = Activity.RESULT_OK;
                                        fragment.closeFragment();
                                    } else {
                                        // The activity is read again inside the callback rather
                                        // than reusing the one captured at the start of
                                        // saveProfile.
                                        final H2FragmentActivity activity
									        = (H2FragmentActivity) fragment.getActivity();
                                        // Only the add-adult flow adds the account to the
                                        // household; every other flow type just reloads data so
                                        // the observer can move on.
                                        if (FlowControlUtils.getFlowType(
                                                fragment.getArguments())
                                                == FlowControlUtils.FlowType.ADD_ADULT) {
                                            // Stored in a field so the add callback can compute
                                            // the call duration; a second sign-in before the first
                                            // returns overwrites it.
                                            fragment.mAddProfileStartTime
                                            = System.currentTimeMillis();
                                            // Adds the signed-in account to the household, passing
                                            // null as the first argument and the account id and
                                            // token; the outcome arrives in onResult.
                                            activity.getHouseholdManager().addWarmUser(
                                                    null,
                                                    acctId,
                                                    registeredToken,
                                                    new IH2Callback.IUserCallback() {
                                                        @Override
                                                        public void onResult(
                                                                final UserResponse response) {
                                                            // Elapsed time of the add call in milliseconds; for
                                                            // example a start of 1000 and a result at 3500
                                                            // records 2500. It is recorded for both success and
                                                            // failure.
                                                            long duration =
                                                                    System.currentTimeMillis()
                                                                    - fragment.mAddProfileStartTime;
                                                            MetricsManager.recordTimeSpentMetric(
                                                                    fragment.getActivity(),
                                                                    "TimeSpentAddAdultApiCall",
                                                                    duration);


                                                            // On success the counter is bumped, the observer is
                                                            // swapped and household data is reloaded; the next
                                                            // screen is chosen by mHouseholdPresenterObserver,
                                                            // not here.
                                                            if (response.succeeded()) {
                                                                // Counts successful adult additions; failures are
                                                                // only visible through the duration metric and the
                                                                // log.
                                                                MetricsManager.recordCounterMetric(
                                                                        fragment.getActivity(),
                                                                        "addAdultCount");
                                                                // Load latest data
                                                                fragment.mHouseholdPresenter
                                                                        .replaceObserver(
                                                                                fragment
                                                                        .mHouseholdPresenterObserver
                                                                                );
                                                                // Runs after replaceObserver so the reload result
                                                                // goes to mHouseholdPresenterObserver; loading first
                                                                // could deliver it to the initial-load observer,
                                                                // which only prefills fields.
                                                                fragment.mHouseholdPresenter
                                                                    .loadData(true);
                                                                // Keyboard is hidden before the toast so the
                                                                // confirmation is not covered.
                                                                fragment.hideSoftKeyBoard();
                                                                Log.i(TAG,
                                                                        "Secondary adult successfully"
                                                                        + " added to the household.");
                                                                // Confirms the addition using the name of the user
                                                                // returned in the response.
                                                                Toast.makeText(
                                                                        fragment.getActivity(),
                                                                        fragment.getString(
                                                                                R.string
                                                                                .toast_account_added_succesful,
                                                                                response.getUser()
                                                                                .getName()),
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            } else {
                                                                // Each failure is logged with its code and then
                                                                // mapped to a dialog by the switch below.
                                                                Log.i(TAG, "Failed to add a "
                                                                        + "secondary adult,"
                                                                        + " error code: "
                                                                        + response.getErrorCode());
                                                                // Error codes map to dialogs; most show a title and
                                                                // message pair, network and character errors use the
                                                                // error-dialog form, and the merge adult limit shows
                                                                // its own dialog fragment.
                                                                switch (response.getErrorCode()) {
                                                                // Too many adults uses the error-dialog form with an
                                                                // extra argument alongside the message.
                                                                case MAXIMUM_ADULTS_REACHED:
                                                                    fragment.mDialogManager
                                                                        .showErrorDialog(
                                                                            R.string.
                                                                            edit_user_add_error_maximum_adults,
                                                                            2
                                                                            );
                                                                    break;
                                                                // The account has characters the household cannot
                                                                // accept.
                                                                case UNSUPPORTED_CHARACTERS:
                                                                    fragment.mDialogManager
                                                                        .showErrorDialog(R.string
                                                                            .edit_user_error_unsupported_characters
                                                                            );
                                                                    break;
                                                                // UNMATCHED_PFM and UNMATCHED_COR show the same
                                                                // title and message, so the user sees no difference
                                                                // between them.
                                                                case UNMATCHED_PFM:
                                                                    fragment.mDialogManager
                                                                        .showDialog(
                                                                            R.string
                                                                            .add_user_error_cor_pfm_title,
                                                                            R.string
                                                                            .add_user_error_cor_pfm
                                                                            );
                                                                    break;
                                                                // Same dialog as UNMATCHED_PFM above.
                                                                case UNMATCHED_COR:
                                                                    fragment.mDialogManager
                                                                    .showDialog(
                                                                            R.string
                                                                            .add_user_error_cor_pfm_title,
                                                                            R.string
                                                                            .add_user_error_cor_pfm
                                                                            );
                                                                    break;
                                                                case
                                                                    MAXIMUM_CHILDREN_REACHED_ON_MERGE:
                                                                    fragment.mDialogManager
                                                                        .showDialog(
                                                                            R.string
                                                                            .error_max_child_on_merge_title,
                                                                            R.string
                                                                            .error_max_child_on_merge
                                                                            );
                                                                    break;
                                                                // MAXIMUM_ADULTS_REACHED_ON_MERGE removes the
                                                                // manager's current dialog first, then shows
                                                                // MergeHouseholdErrorDialogFragment through the
                                                                // fragment manager under the tag "merge_error".
                                                                case
                                                                    MAXIMUM_ADULTS_REACHED_ON_MERGE:
                                                                    fragment.mDialogManager
                                                                        .removeDialog();
                                                                    new MergeHouseholdErrorDialogFragment()
                                                                        .show(
                                                                            fragment.getFragmentManager(),
                                                                            "merge_error"
                                                                            );
                                                                    break;
                                                                // The signed-in account is already an adult in this
                                                                // household.
                                                                case DUPLICATE_ADULT_ADDED:
                                                                    fragment.mDialogManager
                                                                    .showDialog(
                                                                            R.string
                                                                            .error_duplicate_adult_title,
                                                                            R.string
                                                                            .error_duplicate_adult_msg
                                                                            );
                                                                    break;
                                                                // The add call failed on the network, as opposed to
                                                                // the pre-check at the top of saveProfile.
                                                                case NETWORK_ERROR:
                                                                    fragment.mDialogManager
                                                                    .showErrorDialog(
                                                                            R.string.network_error
                                                                            );
                                                                    break;
                                                                // Household-level and user-level velocity failures
                                                                // each have their own title and message.
                                                                case FAILED_HOUSEHOLD_VELOCITY_CHECK:
                                                                    fragment.mDialogManager
                                                                        .showDialog(
                                                                            R.string
                                                                            .error_household_velocity_fail_title,
                                                                            R.string
                                                                            .error_household_velocity_fail_msg
                                                                            );
                                                                    break;
                                                                case FAILED_VELOCITY_CHECK:
                                                                    fragment.mDialogManager
                                                                    .showDialog(
                                                                            R.string
                                                                            .error_user_velocity_fail_title,
                                                                            R.string
                                                                            .error_user_velocity_fail_msg
                                                                            );
                                                                    break;
                                                                // Any code not listed, including new ones, falls
                                                                // back to the generic add-adult error.
                                                                default:
                                                                    fragment.mDialogManager
                                                                    .showDialog(
                                                                            R.string
                                                                            .add_adult_generic_error_title,
                                                                            R.string
                                                                            .add_adult_generic_error
                                                                            );
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    });
                                        } else {
                                            // Flows other than add adult, such as enable sharing
                                            // and payment, reload the household;
                                            // mHouseholdPresenterObserver then starts the next
                                            // activity.
                                            Log.i(TAG, "Authenticated user, refreshing data"
                                                    + " and moving to next screen");
                                            // reload h2 profile / household data
                                            fragment.getActivity().runOnUiThread(new Runnable() {
                                                // The presenter swap and reload are posted to the UI
                                                // thread because the authentication callback may
                                                // arrive on another thread.
                                                @Override
                                                public void run() {
                                                    // Load latest data
                                                    fragment.mHouseholdPresenter.replaceObserver(
                                                            fragment.mHouseholdPresenterObserver);
                                                    // Called after replaceObserver for the same reason
                                                    // as in the add-adult branch: the reload result must
                                                    // reach mHouseholdPresenterObserver.
                                                    fragment.mHouseholdPresenter.loadData(true);
                                                    // The keyboard is hidden once the reload has been
                                                    // started.
                                                    fragment.hideSoftKeyBoard();
                                                }
                                            });
                                        }

                                    }
                                } else {
                                    // Token missing: the loading dialog is removed, the password
                                    // cleared and the token-specific error shown; the email is
                                    // kept for a retry.
                                    fragment.mDialogManager.removeDialog();
                                    fragment.mPassword.getText().clear();
                                    fragment.mDialogManager.showErrorDialog(
                                            R.string.edit_user_error_auth_token);
                                }
                            } else {
                                // Account id missing: same recovery as the token case with the
                                // general authentication error.
                                fragment.mDialogManager.removeDialog();
                                fragment.mPassword.getText().clear();
                                fragment.mDialogManager.showErrorDialog(
                                        R.string.edit_user_error_auth);
                            }
                        }

                        // Failure callback; a challenged sign-in is retried with the web sign-in
                        // screen, every other error shows the generic authentication failure.
                        @Override
                        public void onError(final Bundle bundle) {
                            // a challenged authentication is retried through the web sign-in UI
                            final int errorCode = bundle.getInt(
                                    "com.amazon.dcp.sso.ErrorCode", -1);
                            // A bundle without an error code reads as -1 here and is compared
                            // against the challenge code like any other value.
                            if (errorCode == MAPAccountManager.RegistrationError
                                    .AUTHENTICATION_CHALLENGED.value()) {
                                // The challenge data from the failed attempt is copied into the
                                // original request bundle so the web sign-in continues the same
                                // attempt with the same credentials.
                                Bundle challengeBundle =
                                        bundle.getBundle(
                                                "com.amazon.identity.auth.ChallengeException");
                                dtBundle.putBundle(
                                        "com.amazon.identity.auth.ChallengeException",
                                        challengeBundle);
                                // Uses the activity captured at the start of saveProfile and the
                                // web sign-in option; its result comes back through the nested
                                // Callback.
                                mapAccountManager.authenticateAccountWithUI(
                                        activity,
                                        SigninOption.WebviewSignin,
                                        dtBundle,
                                        new Callback() {
                                            // Same checks and branches as the direct onSuccess
                                            // above; a change to one path needs the same change in
                                            // the other.
                                            @Override
                                            public void onSuccess(final Bundle bundle) {
                                                // The web sign-in result also needs an account id;
                                                // without it the general authentication error is
                                                // shown.
                                                final String acctId = bundle.getString(
                                                        "com.amazon.dcp.sso.property.account.acctId");
                                                //make sure the user has an acctId.
                                                // If missing, something went wrong, we show
                                                //the user an auth error message.
                                                if (Utils.isNotEmpty(acctId)) {
                                                    // The access token is required here as in the direct
                                                    // path.
                                                    final String registeredToken = bundle.getString(
                                                            "com.amazon.dcp.sso.AddAccount.options.AccessToken");
                                                    if (Utils.isNotEmpty(registeredToken)){
                                                        // Auth-only mode closes with RESULT_OK after the web
                                                        // sign-in as well.
                                                        if (fragment.mIsAuthOnly) {
                                                            fragment.mActivityResult = Activity.RESULT_OK;
                                                            fragment.closeFragment();
                                                        } else {
                                                            final H2FragmentActivity activity
											= (H2FragmentActivity) fragment.getActivity();
                                                            // Only the add-adult flow adds the account; other
                                                            // flows reload data.
                                                            if (FlowControlUtils.getFlowType(fragment.getArguments())
                                                                    == FlowControlUtils.FlowType.ADD_ADULT) {
                                                                // Start time for the duration metric, shared with
                                                                // the direct path through the same field.
                                                                fragment.mAddProfileStartTime
                                                                    = System.currentTimeMillis();
                                                                // Same add call as the direct path with the account
                                                                // id and token from the web sign-in.
                                                                activity.getHouseholdManager().addWarmUser(
                                                                        null,
                                                                        acctId,
                                                                        registeredToken,
                                                                        new IH2Callback.IUserCallback() {
                                                                            @Override
                                                                            public void onResult(
                                                                                    final UserResponse response) {

                                                                                // Duration is the current time minus
                                                                                // mAddProfileStartTime; for example 2000 to 2600
                                                                                // records 600 ms.
                                                                                long duration =
                                                                                        System.currentTimeMillis()
                                                                                        - fragment.mAddProfileStartTime;

                                                                                MetricsManager
                                                                                    .recordTimeSpentMetric(
                                                                                        fragment
                                                                                        .getActivity(),
                                                                                        "TimeSpentAddAdultApiCall",
                                                                                        duration);


                                                                                // Success bumps the counter, swaps the observer and
                                                                                // reloads so mHouseholdPresenterObserver picks the
                                                                                // next screen.
                                                                                if (response.succeeded()) {
                                                                                    MetricsManager
                                                                                        .recordCounterMetric(
                                                                                            fragment
                                                                                            .getActivity(),
                                                                                            "addAdultCount");
                                                                                    // Load latest data
                                                                                    fragment.mHouseholdPresenter
                                                                                        .replaceObserver(fragment.mHouseholdPresenterObserver);

                                                                                    // Must follow replaceObserver so the new observer
                                                                                    // receives this load.
                                                                                    fragment.mHouseholdPresenter
                                                                                        .loadData(true);

                                                                                    fragment.hideSoftKeyBoard();
                                                                                    Log.i(TAG,
                                                                                            "Secondary adult "
                                                                                            + "successfully added to the household.");
                                                                                    // Confirmation toast with the added user's name.
                                                                                    Toast.makeText(
                                                                                            fragment.getActivity(),
                                                                                            fragment.getString(
                                                                                                    R
                                                                                                    .string
                                                                                                    .toast_account_added_succesful,
                                                                                                    response.
                                                                                                    getUser()
                                                                                                    .getName()),
                                                                                            Toast.LENGTH_SHORT)
                                                                                            .show();
                                                                                } else {
                                                                                    // Failure is logged with its code before the dialog
                                                                                    // is chosen.
                                                                                    Log.i(TAG,
                                                                                            "Failed to add a secondary"
                                                                                            + " adult, error code: "
                                                                                            +
                                                                                            response.getErrorCode()
                                                                                            );
                                                                                  // Same code-to-dialog mapping as the direct path.
                                                                                  switch (response.getErrorCode()) {
                                                                                  case MAXIMUM_ADULTS_REACHED:
                                                                                      fragment.mDialogManager
                                                                                          .showErrorDialog(R.string
                                                                                              .edit_user_add_error_maximum_adults,
                                                                                              2
                                                                                              );
                                                                                      break;
                                                                                  case UNSUPPORTED_CHARACTERS:
                                                                                      fragment.mDialogManager
                                                                                          .showErrorDialog(R.string
                                                                                              .edit_user_error_unsupported_characters
                                                                                              );
                                                                                      break;
                                                                                  // As in the direct path, both unmatched codes share
                                                                                  // one title and message.
                                                                                  case UNMATCHED_PFM:
                                                                                      fragment.mDialogManager
                                                                                          .showDialog(
                                                                                              R.string
                                                                                              .add_user_error_cor_pfm_title,
                                                                                              R.string
                                                                                              .add_user_error_cor_pfm
                                                                                              );
                                                                                      break;
                                                                                  case UNMATCHED_COR:
                                                                                      fragment.mDialogManager
                                                                                      .showDialog(
                                                                                              R.string
                                                                                              .add_user_error_cor_pfm_title,
                                                                                              R.string
                                                                                              .add_user_error_cor_pfm
                                                                                              );
                                                                                      break;
                                                                                  case MAXIMUM_CHILDREN_REACHED_ON_MERGE:
                                                                                      fragment.mDialogManager
                                                                                          .showDialog(
                                                                                              R.string
                                                                                              .error_max_child_on_merge_title,
                                                                                              R.string
                                                                                              .error_max_child_on_merge
                                                                                              );
                                                                                      break;
                                                                                  // Removes the current dialog, then shows the merge
                                                                                  // error dialog fragment with the "merge_error" tag.
                                                                                  case MAXIMUM_ADULTS_REACHED_ON_MERGE:
                                                                                      fragment.mDialogManager
                                                                                          .removeDialog();
                                                                                      new MergeHouseholdErrorDialogFragment()
                                                                                          .show(
                                                                                              fragment.getFragmentManager(),
                                                                                              "merge_error"
                                                                                              );
                                                                                      break;
                                                                                  case DUPLICATE_ADULT_ADDED:
                                                                                      fragment.mDialogManager
                                                                                      .showDialog(
                                                                                              R.string
                                                                                              .error_duplicate_adult_title,
                                                                                              R.string
                                                                                              .error_duplicate_adult_msg
                                                                                              );
                                                                                      break;
                                                                                  case NETWORK_ERROR:
                                                                                      fragment.mDialogManager
                                                                                      .showErrorDialog(R.string
                                                                                              .network_error
                                                                                              );
                                                                                      break;
                                                                                  case FAILED_HOUSEHOLD_VELOCITY_CHECK:
                                                                                      fragment.mDialogManager
                                                                                          .showDialog(
                                                                                              R.string
                                                                                              .error_household_velocity_fail_title,
                                                                                              R.string
                                                                                              .error_household_velocity_fail_msg
                                                                                              );
                                                                                      break;
                                                                                  case FAILED_VELOCITY_CHECK:
                                                                                      fragment.mDialogManager
                                                                                      .showDialog(
                                                                                              R.string
                                                                                              .error_user_velocity_fail_title,
                                                                                              R.string
                                                                                              .error_user_velocity_fail_msg
                                                                                              );
                                                                                      break;
                                                                                  // Unlisted codes show the generic add-adult error.
                                                                                  default:
                                                                                      fragment.mDialogManager
                                                                                      .showDialog(
                                                                                              R.string
                                                                                              .add_adult_generic_error_title,
                                                                                              R.string
                                                                                              .add_adult_generic_error
                                                                                              );
                                                                                      break;
                                                                                  }
                                                                                }
                                                                            }
                                                                        });
                                                            } else {
                                                                // Non-add flows reload household data after the web
                                                                // sign-in, like the direct path.
                                                                Log.i(TAG,
                                                                        "Authenticated user, refreshing data and moving to next screen");
                                                                // reload h2 profile / household data
                                                                fragment.getActivity().runOnUiThread(new Runnable() {
                                                                    // Posted to the UI thread because the sign-in
                                                                    // callback may run on another thread.
                                                                    @Override
                                                                    public void run() {
                                                                        // Load latest data
                                                                        fragment.mHouseholdPresenter.replaceObserver(
                                                                                fragment.mHouseholdPresenterObserver);
                                                                        // Follows replaceObserver so
                                                                        // mHouseholdPresenterObserver handles this load.
                                                                        fragment.mHouseholdPresenter.loadData(true);
                                                                        fragment.hideSoftKeyBoard();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    } else {
                                                        // Token missing after web sign-in: remove the
                                                        // loading dialog, clear the password, show the token
                                                        // error.
                                                        fragment.mDialogManager.removeDialog();
                                                        fragment.mPassword.getText().clear();
                                                        fragment.mDialogManager.showErrorDialog(
                                                                R.string.edit_user_error_auth_token);
                                                    }
                                                } else {
                                                    // Account id missing after web sign-in: same
                                                    // recovery with the general authentication error.
                                                    fragment.mDialogManager.removeDialog();
                                                    fragment.mPassword.getText().clear();
                                                    fragment.mDialogManager.showErrorDialog(
                                                            R.string.edit_user_error_auth);
                                                }
                                            }

                                            // The web sign-in itself failed, for example the
                                            // challenge was not completed; the user gets the
                                            // generic failure and can retry.
                                            @Override
                                            public void onError(final Bundle bundle) {
                                                fragment.getActivity().runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The password is cleared before the dialog work, so
                                                                // it is cleared even when no dialog can be shown.
                                                                fragment.mPassword.getText().clear();
                                                                fragment.mDialogManager.removeDialog();

                                                                // The failure dialog is shown only while the dialog
                                                                // manager still holds a context; otherwise the
                                                                // message is skipped.
                                                                if (fragment.mDialogManager.mContext != null) {
                                                                    fragment.mDialogManager
                                                                        .showDialog(fragment.mDialogManager
                                                                            .getString(
                                                                                R.string
                                                                                .error_dialog_title
                                                                                ),
                                                                                fragment
                                                                                .getString(
                                                                                    R.string.
                                                                                    authentication_failed_msg
                                                                                    ));
                                                                }
                                                            }
                                                        });
                                            }
                                        });
                            } else {
                                // Any non-challenge error: clear the password, remove the loading
                                // dialog and show the generic authentication failure on the UI
                                // thread.
                                fragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.mPassword.getText().clear();
                                        fragment.mDialogManager.removeDialog();

                                        // As above, the dialog needs the dialog manager's context
                                        // to be set.
                                        if (fragment.mDialogManager.mContext != null) {
                                            fragment.mDialogManager
                                                .showDialog(fragment.mDialogManager
                                                    .getString(R.string.error_dialog_title),
                                                        fragment.getString(R.string.
                                                            authentication_failed_msg));
                                        }
                                    }
                                });
                            }
                        }
                    });
        } else {
            // Reached when either field is empty.
            fragment.mDialogManager.showErrorDialog(R.string.edit_user_missing_fields);
        }

    }

    /**
     * Update the enabled state of the save button based on whether both the email and the
     * password edit texts contain text.
     */
    final void updateSaveButtonState() {
        // Both fields must hold text; for example an email of "a@b" with an empty password gives
        // false.
        final boolean isEnabled =
                Utils.isNotEmpty(mEmail.getText().toString()) &&
                Utils.isNotEmpty(mPassword.getText().toString());
        // Disabling the button also blocks the enter and done keys, which check isEnabled before
        // calling saveProfile.
        mNextButton.setEnabled(isEnabled);
    }

    /**
     * Builds the form, stores its views in fields and wires the listeners; onActivityCreated later
     * adjusts texts for the flow in use.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstance) {
        // build view from XML file
        final View dialogView = inflater.inflate(
                R.layout.join_household_authentication, null);
        //get save button
        mNextButton = (Button) dialogView.findViewById(R.id.edit_user_ok);

        //get cancel button
        mCancelButton = (Button) dialogView.findViewById(R.id.button_cancel);

        // Email and password fields are looked up by id and stored for saveProfile and the
        // observers.
        mEmail = (EditText) dialogView.findViewById(R.id.edit_user_email_prompt);

        mPassword =
                (EditText) dialogView.findViewById(R.id.edit_user_password_prompt);

        // The password starts unmasked; the hide-password checkbox switches it to the masked
        // variation.
        mPassword.setInputType(
                InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Checkbox that switches the password between masked and visible.
        mHidePassword = (CheckBox) dialogView.findViewById(R.id.hide_password);
        mTextView = (TextView) dialogView.findViewById(R.id.join_household_desc);
        // Default description with the current user's name; the payment flow replaces it in
        // onActivityCreated.
        mTextView.setText(getActivity().getString(R.string.add_adult_description, mCurrentUserName));

        // add listener for email edit text
        mEmail.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged is used; the other two callbacks are required by the
            // interface.
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                // no-op
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                // no-op
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Any edit to the email re-evaluates whether Next may be pressed.
                updateSaveButtonState();
            }
        });

        // add listener for password edit text
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                // no-op
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                // no-op
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Any edit to the password re-evaluates whether Next may be pressed.
                updateSaveButtonState();
            }
        });

        //Allow the "enter" key to perform as the "save" button.
        mPassword.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
                // Only key-down is acted on, so one press starts one sign-in instead of also
                // firing on key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    // D-pad center and enter both act as the Next button.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // When the button is disabled the key is still consumed, so it does
                        // nothing instead of moving focus.
                        if (mNextButton.isEnabled()) {
                            saveProfile(JoinHouseholdAuthenticationFragment.this);
                        }
                        return true;
                    default:
                        break;
                    }
                }
                // Other keys and key-up events are not consumed, so typing proceeds normally.
                return false;
            }
        });

        //Allow the "enter" key to perform as the "save" button.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId,
                                          final KeyEvent event) {
                // The soft keyboard's Done action acts as Next; other actions are left to the
                // default handling.
                switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    if (mNextButton.isEnabled()) {
                        saveProfile(JoinHouseholdAuthenticationFragment.this);
                    }
                    // Done is consumed even when the button is disabled.
                    return true;
                default:
                    break;
                }
                return false;
            }
        });

        // add listener for ok button
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View button) {
                // Starts sign-in with this fragment; the click only arrives while the button is
                // enabled.
                saveProfile(JoinHouseholdAuthenticationFragment.this);
            }
        });

        //add listener for hide password checkbox
        mHidePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Checked selects the masked password variation, unchecked the visible one; the
                // text class stays the same.
                mPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT |
                        (mHidePassword.isChecked() ?
                                InputType.TYPE_TEXT_VARIATION_PASSWORD :
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
                // Puts the cursor back at the end of the text after the input type changes.
                mPassword.setSelection(mPassword.length());
            }
        });

        // add listener for cancel button
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View button) {
                // Closes with the current mActivityResult, which is still RESULT_CANCELED unless
                // an earlier step set it.
                closeFragment();
            }
        });

        // The view is inflated without a parent, so the fragment host attaches it.
        return dialogView;
    }

    /*
     * Called after our content has been generated (onCreateView) and the activity
     * has finished its own onCreate() call.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Flow flags are read here because the texts they change belong to views that exist only
        // after onCreateView.
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            // The payment flag comes from the "populate_current_user_email" argument; both flags
            // stay false when there are no arguments.
            mIsPaymentAuthFlow = args.getBoolean(
                    "populate_current_user_email", false);
            mIsEnableSharingAuthFlow = args.getBoolean(
                    "enable_sharing_auth",false);
        }
        final Resources resources = getResources();
        // Payment flow: header and button both read as a sign-in, the description explains payment
        // authorization and no agreement text is shown.
        if (mIsPaymentAuthFlow) {
            // The text displayed by the join household header is altered in the payment flow.
            setHeaderText(resources.getString(R.string.sign_in));
            mTextView.setText(resources.getString(R.string.payment_auth_description));
            mNextButton.setText(resources.getString(R.string.sign_in));
        } else {
            // The family library title is the default and is kept only in the enable-sharing flow.
            int headerTextResId = R.string.family_library_title;
            // In the plain join flow the header becomes the join-household title and the email
            // label asks for an email address.
            if (!mIsEnableSharingAuthFlow) {
                headerTextResId = R.string.join_household_title;
                ((TextView)getView().findViewById(R.id.email_address)).setText(
                        R.string.enter_email_address);
            }
            ((TextView)getView().findViewById(R.id.password)).setText(R.string.enter_password);
            // Header is set once the flow decides which title applies.
            setHeaderText(resources.getString(headerTextResId));

            // Outside the payment flow the agreement text is made visible and linked to the terms
            // of use.
            TextView agreementTextView = (TextView) getView().findViewById(R.id.agreement_text);
            agreementTextView.setVisibility(View.VISIBLE);
            // Adds a clickable span to the agreement text that opens the terms of use when tapped.
            H2Utils.addTextSpan(agreementTextView, getActivity(), new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                    openTermsOfUse();
                }
            });
            // Allow keyboard users to open the terms of use from the agreement text.
            agreementTextView.setOnKeyListener(new View.OnKeyListener() {
                // D-pad center or enter on the agreement text opens the terms, for users who reach
                // it by keyboard.
                @Override
                public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_ENTER)) {
                        openTermsOfUse();
                        return true;
                    }
                    return false;
                }
            });

            // When explore-by-touch is on, a click anywhere on the agreement text opens the terms,
            // not only a click on the span.
            if (H2Utils.isExploreByTouchEnabled(getActivity())) {
                agreementTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTermsOfUse();
                    }
                });
            }
        }
        // Initial-load observer; it records the baseline adults and children and prefills the
        // email, and is replaced after a successful sign-in.
        mHouseholdPresenter.replaceObserver(new IH2Observer() {

            @Override
            public void update(final Observable observable, final Object data) {

                // Calling activity may have disappeared
                if (getActivity() == null || !isAdded() || isRemoving()) {
                    return;
                }

                // We shouldn't be here if the fragment is backgrounded.
                if (mIsBackground) {
                    return;
                }

                // Presenter updates may come from another thread, so the view work is posted to
                // the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "In onInitLoadUsers");
                        // Records the adults and the pre-merge children;
                        // mHouseholdPresenterObserver later subtracts mChildrenBeforeMerge, so
                        // this load must complete before any sign-in reload.
                        mAdultUsers = mHouseholdPresenter.getAdults();
                        mChildrenBeforeMerge = mHouseholdPresenter.getChildren();
                        Log.i(TAG, "Children before merge count = " + mChildrenBeforeMerge.size());
                        // Only the payment and enable-sharing flows prefill the email.
                        if (mIsPaymentAuthFlow || mIsEnableSharingAuthFlow) {
                            getActivity().getApplicationContext();
                            AmazonUser user = null;
                            if (mIsPaymentAuthFlow) {
                                // Payment flow signs in the current user, so that user's email is
                                // used.
                                user = UserUtils.getUser(mAdultUsers, getCurrentUserDirectedId());
                            } else {
                                // Enable-sharing flow signs in the other adult, looked up against
                                // the current user's directed id.
                                user =
                                        UserUtils.getOtherAdultUser(
                                                mAdultUsers,
                                                getCurrentUserDirectedId());
                            }
                            if (user != null) {
                                // The email is filled in and locked so the user only types the
                                // password.
                                mEmail.setText(user.getEmail());
                                mEmail.setEnabled(false);
                                // We've changed focus, so update the keyboard appropriately.
                                refreshFocus();
                            } else {
                                // No matching adult: the email stays editable and the error is
                                // logged.
                                Log.e(TAG, "Other user unexpectedly null!");
                            }
                        }

                        // Dismisses the dialog held by the manager once the initial load is
                        // handled.
                        mDialogManager.removeDialog();
                    }
                });

            }

            @Override
            public void onError(final int errorCode) {
                // The load failed; the code is logged, then handed to the shared error handler.
                Log.i(TAG,
                        "Household presenter loaddata failed.error code: "
                                + errorCode);
                //Generic handling for specific errors
                if(!H2Utils.handleError(JoinHouseholdAuthenticationFragment.this.getActivity(), errorCode)) {
                    closeFragment();
                }
            }
        });
        // Starts the initial load after the observer is set, so its result reaches that observer.
        mHouseholdPresenter.loadData(true);
    }

    /**
     * Opens the terms of use in the settings web view.
     */
    private void openTermsOfUse() {
        // Opens the terms of use through an activity action for a settings web view, passing the
        // page address and the parent title as extras.
        Intent intent = new Intent("android.settings.SETTINGS_WEB_VIEW_ACTIVITY");
        intent.putExtra("webview_url",
                "http://www.terms.example/support/terms");
        intent.putExtra("webview_parent_title",
                getString(R.string.terms_of_use));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Focus and keyboard are refreshed each time the fragment resumes.
        super.onResume();
        // Picks the email or the password field depending on whether the email is locked.
        refreshFocus();
    }

    /**
     * Refresh the focus of this fragment to either the email or password field, depending on which
     * field is enabled.
     */
    private void refreshFocus() {
        //choose the appropriate text field to have focus
        final EditText focusedEditText = mEmail.isEnabled()
                ? mEmail
                : mPassword;
        // The email field gets focus while it is editable; after the prefill disables it, the
        // password field does.
        focusedEditText.requestFocus();

        // Cause the soft keyboard to show.
        Context context = getActivity();
        // The activity supplies the input method service, so this expects the fragment to be
        // attached.
        final InputMethodManager imm =
            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(focusedEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onStop() {
        // The base class stops first, then the flag makes both observers ignore updates until
        // onStart.
        super.onStop();
        mIsBackground = true;
    }
    /**
     * Called when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // Releases the presenter once; the null check and reset make a second call do nothing.
        if (mHouseholdPresenter != null) {
            mHouseholdPresenter.cleanup();
            mHouseholdPresenter = null;
        }
        // The base class is destroyed after the presenter is released.
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard, if it is showing.
     */
    final void hideSoftKeyBoard() {
        // The fragment may already be detached when the sign-in callback runs; then nothing is
        // done.
        final Activity activity = getActivity();
        if (activity != null) {
            final InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the input method is accepting text, using the
            // window token of the view that currently has focus.
            if (inputManager != null && inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
    }
    /**
     * Directed ids of the newly merged children, in iteration order; empty when none arrived. It
     * must run after the removeAll in mHouseholdPresenterObserver.
     */
    private ArrayList<String> getChildIds() {
        ArrayList<String> idList = new ArrayList<String>();
        for (AmazonUser user : mChildrenAfterMerge) {
            idList.add(user.getDirectedId());
        }
        return idList;
    }

    /**
     * Observer set after a successful sign-in; its reload result finds the children added by the
     * merge and starts the next activity.
     */
    final IH2Observer mHouseholdPresenterObserver = new IH2Observer() {

        // Guards against detached or stopped fragments as the initial-load observer does, then
        // reads the fresh household data.
        @Override
        public void update(final Observable observable, final Object data) {
            // Calling activity may have disappeared
            if (!isAdded() || isRemoving()) {
                return;
            }

            // Don't proceed if this fragment has been backgrounded.
            if (mIsBackground) {
                return;
            }
            //After adding a secondary adult, check HHI again and if there are any primary adult children (PAC)
            //start import PAC flow, else enable sharing flow.
            mChildrenAfterMerge = mHouseholdPresenter.getChildren();
            // Only the children that arrived with the merge are kept, for example {A, B} before
            // and {A, B, C} after leaves {C}. This needs mChildrenBeforeMerge from the first load,
            // which sets it in onActivityCreated. It is kept, so a second sign-in compares with it
            // again.
            mChildrenAfterMerge.removeAll(mChildrenBeforeMerge);
            // Logs whether any children arrived with the merge.
            Log.i(TAG, "Check for new children, is new children added? " + !mChildrenAfterMerge.isEmpty());
            // The result becomes OK before the other adult is looked up, so a later close reports
            // success even if no activity is started here.
            mActivityResult = Activity.RESULT_OK;
            // The other adult is any adult other than the current user, as returned by
            // UserUtils.getOtherAdultUser.
            AmazonUser otherUser = UserUtils.getOtherAdultUser(mHouseholdPresenter.getAdults(), getCurrentUserDirectedId());
            // Without another adult nothing is launched and the fragment stays open.
            if (otherUser == null) {
                Log.e(TAG, "Unexpectedly the otherUser object is null! returning");
            } else {
                Log.i(TAG, "Preparing Enable sharing intent for the secondary adult");
                //Prepare the enable sharing intent
                Bundle sharingArgs = new Bundle();
                // Both possible next screens receive the other adult's directed id and name.
                sharingArgs.putString("directedId",
                        otherUser.getDirectedId());
                sharingArgs.putString("user_name",
                        otherUser.getName());
                // Enable sharing is the default next screen.
                Intent intent = new Intent("com.amazon.h2sharingsettings.ENABLE_SHARING");
                // New children switch the next screen to importing them, for example one new child
                // gives a list holding that child's directed id.
                if (!mChildrenAfterMerge.isEmpty()) {
                    Log.i(TAG, "Launching import children flow");
                    sharingArgs.putStringArrayList("imported_child_ids",
                            getChildIds());
                    intent = new Intent("com.amazon.h2settingsfortablet.IMPORT_CHILD_AFTER_MERGE");
                }
                // The same argument bundle goes to whichever intent was chosen.
                intent.putExtras(sharingArgs);
                startActivity(intent);
                // Closes after the next activity starts, reporting RESULT_OK to the host.
                closeFragment();
            }
        }

        @Override
        public void onError(final int errorCode) {
            // Reload failure after sign-in; logged, then passed to the shared handler.
            Log.i(TAG,
                    "Household presenter loaddata failed.error code: "
                            + errorCode);
            //Generic handling for specific errors
            if(!H2Utils.handleError(JoinHouseholdAuthenticationFragment.this.getActivity(), errorCode)) {
                // Codes the handler does not take close the fragment with the current result.
                closeFragment();
            }
        }
    };
    /**
     * The result must be set on the activity before the base class closes the fragment, so each
     * close reports mActivityResult.
     */
    @Override protected final void closeFragment() {
        getActivity().setResult(mActivityResult);
        super.closeFragment();
    }
}
