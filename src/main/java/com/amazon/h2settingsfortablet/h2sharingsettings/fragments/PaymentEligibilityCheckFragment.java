/*
 * Waits behind a modal loading dialog for the presenter's payment eligibility result and then
 * routes the user. onCreate builds the presenter, and onStart shows the dialog and starts it. The
 * presenter then calls back one of the launch methods: copy-card and add-card start another
 * activity and close this fragment, while the eligible, non-prime and error outcomes all end in
 * finishByShowingSetupComplete with a dialog state. toggleLoadingDialog keeps at most one dialog
 * open, and onStop dismisses it.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.h2settingsfortablet.CopyCardActivity;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.PaymentEligibilityCheckPresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IPaymentEligibilityCheckView;
import com.amazon.h2settingsfortablet.views.fragments.SharingCompleteDialogFragment;
import com.amazon.h2settingsfortablet.webview.AddCardActivity;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrumentCopyAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment UI implementation for checking the payment eligibility. This UI shows a progress bar
 * until receiving a callback from the presenter. Depending on this callback, the user is routed
 * to the add card page experience, copy card page experience, or a completion dialog.
 */
public class PaymentEligibilityCheckFragment extends SharingFlowBaseFragment implements
        IPaymentEligibilityCheckView {

    private static final String TAG = LogUtils.getTag(PaymentEligibilityCheckFragment.class);
    private PaymentEligibilityCheckPresenter mPresenter;
    /**
     * Non-null exactly while the dialog is showing; only toggleLoadingDialog sets or clears it.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new PaymentEligibilityCheckPresenter(getActivity().getApplicationContext(),
                this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty view: the base fragment looks its header up in it; the loading dialog shows the wait.
        return new FrameLayout(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog goes up before the presenter starts, so it is already showing if a callback
        // comes back quickly.
        toggleLoadingDialog(true);
        mPresenter.start();
    }

    @Override
    public void launchCopyCardFlow(List<PaymentInstrumentCopyAction> copyActionList) {
        Log.d(TAG, "Launching copy card flow");
        Intent intent = new Intent(getActivity(), CopyCardActivity.class);
        // The cast works only when the presenter passes an ArrayList; any other List type throws
        // ClassCastException here.
        intent.putParcelableArrayListExtra("COPY_ACTION_LIST",
                (ArrayList<? extends Parcelable>) copyActionList);
        startActivity(intent);
        closeFragment();
        // The copy-card path also finishes the host activity, whereas the add-card path leaves it
        // on the back stack.
        getActivity().finish();
    }

    @Override
    public void launchAddCardFlow() {
        Log.d(TAG, "Launching add card flow");
        startActivity(new Intent(getActivity(), AddCardActivity.class));
        closeFragment();
    }

    @Override
    public void launchEligibleFlow() {
        Log.d(TAG, "Launching eligible flow");
        // Eligible and non-prime results end in the same successful state; only the error path
        // differs.
        finishByShowingSetupComplete(SharingCompleteDialogFragment.DIALOG_STATE.SHARING_SUCCESSFUL);
    }

    @Override
    public void launchErrorFlow() {
        Log.d(TAG, "Launching error flow");
        finishByShowingSetupComplete(SharingCompleteDialogFragment.DIALOG_STATE.PIV_FLOW_ERROR);
    }

    @Override
    public void onNonPrimeFlow() {
        Log.d(TAG, "Launching non prime flow");
        finishByShowingSetupComplete(SharingCompleteDialogFragment.DIALOG_STATE.SHARING_SUCCESSFUL);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed on stop so the dialog does not outlive the window; if the fragment is started
        // again, onStart shows a new one.
        toggleLoadingDialog(false);
    }

    /**
     * Shows or hides an overlaid loading dialog progress bar.
     */
    private void toggleLoadingDialog(boolean show) {
        if (show) {
            // Already showing, so return rather than stack a second dialog over the first.
            if (mLoadingDialog != null) {
                return;
            }
            // Indeterminate and not cancelable, so the back key cannot dismiss it while the check
            // runs.
            mLoadingDialog = ProgressDialog.show(getActivity(), null, getResources().getText(
                    R.string.loading), true, false);
        } else {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        }
    }

}
