/*
 * Preference-screen counterpart of SharingFlowBaseFragment with the same shared state. The
 * directedId comes from the arguments and the adult list from setAdultUsers; getContributor and
 * getReceiver read from both. onAdultUserInfoReceived and getPresenter are the subclass hooks, and
 * onDestroy cleans up the loading dialog and the presenter. onFailure and onTimeOut turn failed
 * calls into a no-network dialog or a toast that finishes the activity. It has no
 * finishByShowingSetupComplete, and showDialogLoader is protected rather than public.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.fragments;

import amazon.fluid.app.AlertDialog;
import amazon.fluid.util.DialogFactory;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.IBasePresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.Utils;
import com.amazon.h2settingsfortablet.utils.UserUtils;
import com.amazon.h2settingsfortablet.views.fragments.H2PreferenceFragment;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;

import java.util.ArrayList;
import java.util.List;

public class  SharingFlowPreferenceFragment extends H2PreferenceFragment {

    /**
     * Static here, unlike the instance TAG in SharingFlowBaseFragment.
     */
    private final static String TAG = LogUtils.getTag(SharingFlowPreferenceFragment.class);
    private final static boolean DBG = false;

    /**
     * Null until setAdultUsers stores a list.
     */
    protected List <AmazonUser> mAdultUsers;
    private ProgressDialog mLoadingDialog;

    /**
     * Set from the "directedId" argument. If that argument is missing, setAdultUsers substitutes
     * the current user's id.
     */
    protected String mDirectedId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
     * Same forwarded keys as the base fragment, minus COPY_ACTION_LIST.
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
        return keys;
    }

    /**
     * Ignores the call while the fragment is detached or being removed. It stores the list first
     * and fixes up mDirectedId second, so onAdultUserInfoReceived sees both ready.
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
     * Empty hook for subclasses. It is called on the caller's thread, not necessarily the UI
     * thread.
     */
    protected void onAdultUserInfoReceived() {}

    protected AmazonUser getContributor() {
        return UserUtils.getUser(mAdultUsers, mDirectedId);
    }

    /**
     * Picks the first adult whose id is not mDirectedId. With [A, B] and A as the current id, it
     * gives B. It returns null when the list is null, empty, or has no other id.
     */
    protected AmazonUser getReceiver() {
        if (mAdultUsers == null) {
            Log.e(TAG, "AdultUsers list is null, setAdultUsers not called?, returning null for getReceiver");
            return null;
        }
        for (AmazonUser user:mAdultUsers){
            if(!user.getDirectedId().equals(mDirectedId)){
                return user;
            }
        }
        Log.e(TAG, "getReceiver - directedId " + mDirectedId
                + " does not match the adult users list, returning null");
        return null;
    }

    /**
     * Network errors, matched by enum name, bring up a non-cancelable no-wifi dialog whose Cancel
     * closes the fragment. Anything else shows a failure toast and ends the activity. UI work is
     * posted with runOnUiThread.
     */
    public void onFailure(final String apiName, final String errorMessage,
                          final String errorType) {
        // Generic on failure here.
        Log.i(TAG, "Generic onFailure method invoked");
        if (!isAdded() || isRemoving()) {
            Log.i(TAG, "Fragment not added to activity. Returning");
            return;
        }

        // Comparing from the constant side means a null errorType simply falls to the else branch.
        if (ErrorCode.NO_NETWORK.name().equals(errorType) ||
                HouseholdError.NETWORK_ERROR.name().equals(errorType)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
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

        Log.e(TAG, "Failed! apiName: " + apiName + " errorMsg: "
                + errorMessage + "errorCode: " + errorType);
    }

    /**
     * Same outcome as a non-network failure: a toast, then the activity finishes.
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
     * true means the spinner is visible and the content hidden; false means the opposite. Missing
     * views are only logged, but getView() must already exist.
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
     * Keeps a single modal spinner in mLoadingDialog. Hiding when nothing is shown is a no-op, and
     * stringId matters only when showing.
     */
    protected void showDialogLoader(boolean show, int stringId) {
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
     * Subclasses override this to return their presenter, which onDestroy then cleans up.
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

}
