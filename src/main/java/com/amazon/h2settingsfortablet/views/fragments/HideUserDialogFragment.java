package com.amazon.h2settingsfortablet.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.NetworkUtils;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.metrics.MetricsManager;
import com.amazon.h2settingsfortablet.presenters.IH2Observer;
import com.amazon.h2settingsfortablet.presenters.UserPresenter;
import com.amazon.h2settingsfortablet.utils.H2Utils;

import java.util.Observable;

/**
 * A {@link DialogFragment} that will hide the user
 */
public class HideUserDialogFragment extends H2DialogFragment implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Log Tag
     */
    private static final String TAG = Utils.getTag(RemoveUserDialogFragment.class);
    /**
     * An {@link DialogInterface.OnClickListener} instance that performs an action
     * when a click event occurs
     */
    private DialogInterface.OnClickListener mOnClickListener;
    /**
     * An {@link DialogInterface.OnCancelListener} instance that performs an action
     * when a cancel event occurs
     */
    private DialogInterface.OnCancelListener mOnCancelListener;
    /**
     * An {@link DialogInterface.OnDismissListener} instance that performs an action
     * when a dismiss event occurs
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * True from onPause until the next onResume. While it is true, presenter callbacks do not
     * touch the UI.
     */
    private boolean mIsBackground;
    /**
     * {@link AmazonUser} instance that represents the user whose
     * settings is to be displayed
     */
    private AmazonUser mUser;
    /**
     * The {@link UserPresenter}
     * instance
     */
    private UserPresenter mUserPresenter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // A "USER" argument is required. Without one, creation fails immediately.
        if ((args == null) || !args.containsKey("USER")) {
            throw new IllegalArgumentException("Cannot create a UserSettingsFragment without a user argument.");
        }

        final AmazonUser user = args.getParcelable("USER");
        // A copy of the user is preserved so that changes made to the saved
        // state will not cause other parts of the applications data to change.
        // This would cause an incoherent state and cause the unsaved data to
        // appear as saved.
        mUser = AmazonUser.copy(user);

        // The presenter works on the copy, so the hide request and the toast both use the copied
        // user. It does not reload on household broadcasts, so only the hide's own result reaches
        // the observer.
        mUserPresenter = new UserPresenter(getActivity(), mDialogManager, mUser, false);
        mUserPresenter.setObserver(mUserPresenterObserver);
        setStyle(STYLE_NORMAL, R.style.H2Dialog);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // create the dialog
        final AlertDialog dialog =
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.hide_user_title)
                        .setMessage(R.string.hide_user_summary)
                        .setPositiveButton(R.string.hide_user_positive_button, this)
                        .setNegativeButton(R.string.cancel, this)
                        .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsBackground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pause followed straight by a resume, without a stop, clears the flag here.
        mIsBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsBackground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsBackground = true;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // The external cancel listener runs before the fragment is closed.
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
        closeFragment();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is cleaned up before the fragment is destroyed, so its callbacks stop with
        // the fragment.
        mUserPresenter.cleanup();
        super.onDestroy();
    }

    /**
     * Sets the listener that will be called when a dialog button is clicked
     *
     * @param onClickListener the listener to set.
     */
    public final void setOnClickListener(final DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Sets the listener that will be called when the dialog is cancelled
     *
     * @param onCancelListener the listener to set.
     */
    public final void setOnCancelListener(final DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The external listener runs first for every button, even when hiding is later skipped for
        // lack of network.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(dialog, which);
        }

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Check for Wifi connectivity when hiding user profiles
                if (NetworkUtils.showNoWifiDialogIfNecessary(getActivity())) {
                    Log.w(TAG, "Skipped remove profile due to lack of network connectivity.");
                    break;
                }

                // Counted when the request is sent, before the presenter reports success or
                // failure.
                MetricsManager.recordCounterMetric(getActivity(), "hideProfilesCount");

                mUserPresenter.toggleShowUser();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
            default:
                // cancel() goes through onCancel, so the cancel listener runs and the fragment
                // closes.
                dialog.cancel();
                break;
        }
    }

    /**
     * Anonymous Observer Implementation that closes the fragment after the user
     * is hidden/shown from profile picker
     */
    private final IH2Observer mUserPresenterObserver = new IH2Observer() {

        @Override
        public final void onError(final int err) {
            // Errors that arrive while paused, stopped or being removed are dropped. The generic
            // error dialog is shown only when H2Utils.handleError returns false.
            if (!mIsBackground && !isRemoving() && isAdded()) {
                if (!H2Utils.handleError(getActivity(), err)) {
                    getDialogManager().showErrorDialog(R.string.hide_user_error);
                }
            }
        }

        @Override
        public final void update(final Observable observable, final Object data) {

            // The success toast and close happen only while visible and attached. A success that
            // arrives in the background leaves the dialog fragment in place.
            if (!mIsBackground && !isRemoving() && isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.toast_hidden_profile_msg, mUser.getName()),
                        Toast.LENGTH_SHORT).show();
                closeFragment();
            }
        }

    };

}
