/*
 * Lets the current user choose whether an existing adult or a new adult joins the household, and
 * starts the matching flow. The existing-adult choice hands off to the join-household
 * authentication activity with the user's name and closes this screen. The new-adult choice starts
 * account creation for a result; on RESULT_OK, onActivityResult records a metric, hides the form
 * behind a progress dialog and asks H2HouseholdManager for the household members. It then opens
 * sharing settings for the first listed adult who is not the device owner, and a failed lookup
 * removes the dialog and shows the form again.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.IH2Callback;
import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.metrics.MetricsManager;

import java.util.Collection;

/**
 * UI to enable the user to join an existing Multi-Adult household.
 */
public class JoinHousehold extends H2Fragment {

    /**
     * Name from the "current_user_name" argument, shown in the description and passed on to the
     * authentication flow; it stays null when there are no arguments.
     */
    private String mCurrentUserName;
    private RadioGroup mAccountTypeRadioGroup;
    private TextView mDescTextView;
    private Button mNextButton;
    private H2HouseholdManager mHouseholdManager;
    private static final String TAG = JoinHousehold.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = this.getArguments();

        if (bundle != null) {
            mCurrentUserName = bundle.getString("current_user_name");
        }

        // Used only in onActivityResult, to list household members after a new adult is added.
        mHouseholdManager = new H2HouseholdManager(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        final View view = inflater.inflate(R.layout.join_household, null);
        mDescTextView = (TextView) view.findViewById(R.id.join_household_desc_text_view);
        mDescTextView.setText(
                getActivity().getString(R.string.join_household_description, mCurrentUserName));
        mNextButton = (Button) view.findViewById(R.id.edit_user_ok);
        mAccountTypeRadioGroup = (RadioGroup) view.
                findViewById(R.id.account_type_radio_group);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderText(getActivity().getString(R.string.join_household_title));
        // The listener is attached here; mNextButton and the radio group already exist because
        // onCreateView runs before onActivityCreated.
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // With no radio button checked the id is -1, which falls to default, so the button
                // does nothing.
                switch (mAccountTypeRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.existing_adult:
                        final Intent joinHouseholdAuth
                                = new Intent("com.amazon.alta.JOIN_HOUSEHOLD_AUTHENTICATION");
                        joinHouseholdAuth
                                .putExtra("existing_adult", true);
                        joinHouseholdAuth
                                .putExtra("current_user_name",
                                        mCurrentUserName);
                        startActivity(joinHouseholdAuth);
                        // Only this branch closes the screen at once; the new-adult branch keeps
                        // it open to receive the result.
                        closeFragment();
                        break;
                    case R.id.new_adult:
                        final Intent launchTAB
                                = new Intent("com.amazon.kindle.otter.settings.SECONDARY_ADULT_ODAC");
                        launchTAB.putExtra("RESULT_REQUIRED", true);
                        // 234 is the request code onActivityResult checks for; the two values must
                        // stay equal.
                        startActivityForResult(launchTAB, 234);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        Log.i(TAG, "onActivityResult requestCode: " + requestCode + " resultCode " + resultCode);

        // Results for any other request, and a creation that did not return RESULT_OK, are ignored
        // and leave the form as it is.
        if (requestCode != 234) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The metric is counted before the added-fragment check, so it is recorded even if the
        // screen has gone.
        MetricsManager.recordCounterMetric(getActivity(), "addAdultCount");

        // Checked before touching the view or the dialog manager, since the result may come back
        // after the fragment was removed.
        if (getActivity() == null || isRemoving() || !isAdded()) {
            Log.e(TAG, "Fragment is not added, returning");
            return;
        }
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
        mDialogManager.showProgressDialog(R.string.loading);
        mHouseholdManager.getUsers(null, null, new IH2Callback.IGetUsersCallback() {

            @Override
            public void onResult(final GetUsersResponse response) {

                // On failure the progress dialog goes and the form shows again.
                if (!response.succeeded()) {
                    Log.e(TAG, "getUsers call failed. Msg: " + response.getMessage() +
                            " errorcode: " + response.getErrorCode());
                    getDialogManager().removeDialog();
                    if (getView() != null) {
                        getView().setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // The callback runs later, so the fragment's state is checked again before any UI
                // work.
                if (getActivity() == null || isRemoving() || !isAdded()) {
                    Log.e(TAG, "Fragment is not added, returning");
                    return;
                }

                final Collection<AmazonUser> users = response.getHouseholdMembers();

                // The first adult other than the device owner is the one just added.
                for (final AmazonUser user : users) {
                    // Example: with the device owner, a child and a second adult listed, the child
                    // fails the role test, the owner fails the id test, and the second adult is
                    // picked.
                    if (user.getRole() == HouseholdRole.ADULT &&
                            user.getAndroidId().intValue() != MultipleProfileHelper.DEVICE_OWNER_ID) {
                        getDialogManager().removeDialog();

                        Toast.makeText(getActivity(),
                                getString(R.string.toast_account_added_succesful,
                                        user.getName()),
                                Toast.LENGTH_SHORT).show();

                        final Bundle bundle = new Bundle();
                        // The sharing screen gets the new adult's directed id and an isOdac flag
                        // set to true.
                        bundle.putString("directedId", user.getDirectedId());
                        bundle.putBoolean("isOdac", true);
                        final Intent intent = new Intent("com.amazon.h2sharingsettings.ENABLE_SHARING");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        closeFragment();
                        return;
                    }
                }
                // No adult other than the device owner is listed: the form shows again.
                getDialogManager().removeDialog();
                if (getView() != null) {
                    getView().setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
