/*
 * Base fragment for sharing-flow screens. It keeps the id of the adult the flow is about, taken
 * from the fragment arguments, and the adult list handed to setAdultUsers; getContributor and
 * getReceiver pick adults out of these two. Subclasses override onAdultUserInfoReceived to react
 * once the list arrives, and override getPresenter so that onDestroy can clean the presenter up.
 * onFailure and onTimeOut handle failed calls on the UI thread, either with a no-network dialog or
 * with a toast that finishes the activity. finishByShowingSetupComplete chooses the next settings
 * activity from the flow type in the arguments.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.fragments;

import amazon.fluid.app.AlertDialog;
import amazon.fluid.util.DialogFactory;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.UserSettingsActivity;
import com.amazon.h2settingsfortablet.UsersActivity;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.IBasePresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.Utils;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils;
import com.amazon.h2settingsfortablet.utils.UserUtils;
import com.amazon.h2settingsfortablet.views.fragments.H2Fragment;
import com.amazon.h2settingsfortablet.views.fragments.SharingCompleteDialogFragment;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;

import java.util.ArrayList;
import java.util.List;

public class SharingFlowBaseFragment extends H2Fragment {

    /**
     * Per-instance and protected; SharingSettingFragment declares its own static TAG, which hides
     * this one inside that class.
     */
    protected final String TAG = LogUtils.getTag(SharingFlowBaseFragment.class);
    private final static boolean DBG = false;

    /**
     * Stays null until setAdultUsers runs. getReceiver checks for null, while getContributor
     * passes the list to UserUtils.getUser as it is.
     */
    protected List <AmazonUser> mAdultUsers;
    private ProgressDialog mLoadingDialog;

    /**
     * Filled in onCreate from the "directedId" argument. When that argument is absent,
     * setAdultUsers falls back to the current user's id.
     */
    protected String mDirectedId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments can be null if the fragment was created without a bundle; mDirectedId then
        // stays null until a fallback sets it.
        Bundle extras = getArguments();
        if(extras != null) {
            mDirectedId = extras.getString("directedId");
        } else {
            Log.i(TAG, " Bundle in oncreate is null. Not seting directedId");
        }
    }

    public Bundle  getExtras() {
        return getArguments();
    }

    /**
     * Argument keys this fragment names for passing on through the base class. Unlike the
     * preference variant, the list includes COPY_ACTION_LIST.
     */
    @Override
    protected List<String> getExtrasToBePassedOn() {
        List<String> keys = new ArrayList<String>();
        keys.add("directedId");
        keys.add("FlowType");
        keys.add("isOdac");
        keys.add("isOwner");
        keys.add("authenticatedDirectedId");
        keys.add("currentUserDirectedId");
        keys.add("imported_child_ids");
        keys.add("COPY_ACTION_LIST");
        return keys;
    }

    /**
     * Drops the list if the fragment is detached or being removed, so a late reply does nothing.
     * Otherwise it stores the list and fills a missing directedId with the current user's id
     * before calling the hook. Because of that order, subclasses already see both values set.
     */
    public void setAdultUsers(List<AmazonUser> amazonUsers) {
        if (!isAdded() || isRemoving()) {
            Log.e(TAG, "Fragment is getting removed. Returning");
            return;
        }
        mAdultUsers = amazonUsers;
        if (mDirectedId == null) {
            mDirectedId = getCurrentUserDirectedId();
        }
        onAdultUserInfoReceived();
    }

    /**
     * Subclass hook, empty here. It runs on whatever thread called setAdultUsers, so overrides
     * that touch views must post to the UI thread.
     */
    protected void onAdultUserInfoReceived() {}

    protected AmazonUser getContributor() {
        return UserUtils.getUser(mAdultUsers, mDirectedId);
    }

    /**
     * Returns the first adult whose id differs from mDirectedId. With users [A, B] and mDirectedId
     * A, it returns B. With an empty list, or one where every id is A, it logs and returns null.
     */
    protected AmazonUser getReceiver() {
        if (mAdultUsers == null) {
            Log.e(TAG, "AdultUsers list is null, setAdultUsers not called?, returning null for getReceiver");
            return null;
        }
        for (AmazonUser user : mAdultUsers) {
            if (!user.getDirectedId().equals(mDirectedId)) {
                return user;
            }
        }
        Log.e(TAG, "getReceiver - directedId " + mDirectedId
                + " does not match the adult users list, returning null");
        return null;
    }

    /**
     * Error callback. NO_NETWORK or NETWORK_ERROR, matched by name, shows a no-wifi dialog that
     * only its negative button can close, and that button closes this fragment. Any other
     * errorType, including null, shows a failure toast and finishes the whole activity.
     */
    public void onFailure(final String apiName, final String errorMessage,
            final String errorType) {

        if (!isAdded() || isRemoving()) {
            Log.i(TAG, "Fragment not added to activity. Returning");
            return;
        }

        // Calling equals on the constant's name, not on errorType, keeps a null errorType from
        // throwing.
        if (ErrorCode.NO_NETWORK.name().equals(errorType) ||
                HouseholdError.NETWORK_ERROR.name().equals(errorType)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the content layout again behind the dialog instead of the spinner.
                    showOnScreenLoader(false);

                    final AlertDialog alertDialog = DialogFactory
                            .createNoWifiDialog(getActivity());
                    alertDialog.setCancelable(false);
                    alertDialog.setButtonListener(DialogInterface.BUTTON_NEGATIVE,
                            new DialogInterface.OnClickListener() {
                                /**
                                 * handle no network case
                                 *
                                 * @param dialog the dialog
                                 * @param which negative button i.e Cancel
                                 */
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    closeFragment();
                                }
                            }
                    );
                    // Show the dialog
                    alertDialog.show();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showOperationFailureToast(getActivity());
                    getActivity().finish();
                }
            });
        }

        // Runs right after the Runnable is posted, so this log can appear before the dialog or
        // toast.
        Log.e(TAG, "Failed! apiName: " + apiName + " errorMsg: "
                + errorMessage + "errorCode: " + errorType);
    }

    /**
     * Treats a timeout like a non-network failure: it shows a toast and finishes the activity,
     * with no retry dialog.
     */
    public void onTimeOut() {

        if (!isAdded() || isRemoving()) {
            Log.i(TAG, "Fragment not added to activity. Returning");
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showOperationFailureToast(getActivity());
                getActivity().finish();
            }
        });
    }

    /**
     * Swaps loading_progress and loaded_layout. true shows the spinner and hides the content,
     * false does the reverse. A layout lacking either view only gets a log line, but getView()
     * itself must be non-null, so call this only after the view is created.
     */
    protected void showOnScreenLoader(boolean show) {
        View loading = getView().findViewById(R.id.loading_progress);
        View loaded = getView().findViewById(R.id.loaded_layout);

        if(loading != null) {
            loading.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            Log.e(TAG , "Loading layout is null!");
        }

        if(loaded != null) {
            loaded.setVisibility(show? View.GONE : View.VISIBLE);
        } else {
            Log.e(TAG , "Loaded layout is null!");
        }
    }

    /**
     * Showing opens a modal, indeterminate, non-cancelable spinner titled with stringId and keeps
     * it in mLoadingDialog. Hiding dismisses and clears it and ignores stringId. Hiding with no
     * dialog up returns early, which lets onDestroy call this unconditionally.
     */
    public void showDialogLoader(boolean show, int stringId) {
        if (show) {
            mLoadingDialog = ProgressDialog.show(
                    getActivity(), "", getActivity().getText(stringId), true, false);
        } else {
            if (mLoadingDialog == null) {
                return;
            }
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    protected void showSavingDialog(boolean show) {
        showDialogLoader(show, R.string.saving);
    }

    /**
     * Defaults to null; a subclass returns its presenter so that onDestroy calls cleanUp on it.
     */
    protected IBasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still up, for example after a failed save, must not outlive the activity.
        showDialogLoader(false, R.string.saving);

        IBasePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.cleanUp();
        }
    }

    /**
     * Ends the flow by reopening a settings screen. EDIT_ADULT opens UserSettingsActivity and
     * ADD_ADULT opens UsersActivity. DEFAULT closes the fragment and finishes the activity without
     * starting anything. The intent carries the directedId argument if present,
     * show_setup_dialog=true and the given dialog state.
     */
    protected void finishByShowingSetupComplete(final SharingCompleteDialogFragment.DIALOG_STATE dialogstate) {

        // Create intent.
        Intent settingsIntent = null;
        Bundle extras = getArguments();
       	FlowControlUtils.FlowType flowType = FlowControlUtils.getFlowType(extras);
        switch (flowType) {
	        case EDIT_ADULT:
                Log.d(TAG, "inside edit adult flow");

                settingsIntent = new Intent(getActivity().getApplicationContext(), UserSettingsActivity.class);
                break;

            case ADD_ADULT:
                Log.d(TAG, "inside add adult flow");
                settingsIntent = new Intent(getActivity(), UsersActivity.class);
                break;

            case DEFAULT:
                Log.e(TAG, "inside default flow. Some error!");

                closeFragment();
                getActivity().finish();
                // Returns here so no intent is built or started for DEFAULT.
                return;
            }

        // Add input extras.
        if(extras != null) {
            if(extras.containsKey("directedId")) {
                Log.d(TAG, "DirectedId set to " + extras.getString("directedId"));
                settingsIntent.putExtra(
                        "directedId", extras.getString("directedId"));
            }
        }

        // Show setup state.
        settingsIntent.putExtra("show_setup_dialog", true);
        settingsIntent.putExtra("setup_dialog_state", dialogstate);
        // CLEAR_TOP makes an existing instance of the target activity in the task come forward,
        // and the activities above it, including this one, are removed.
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(settingsIntent);
        // The fragment is closed only after the next activity has been started.
        closeFragment();
    }
}
