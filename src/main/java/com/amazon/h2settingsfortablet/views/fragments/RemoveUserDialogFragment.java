package com.amazon.h2settingsfortablet.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.NetworkUtils;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.metrics.MetricsManager;
import com.amazon.h2settingsfortablet.presenters.IH2Observer;
import com.amazon.h2settingsfortablet.presenters.UserPresenter;
import com.amazon.h2settingsfortablet.utils.H2Utils;

import java.util.Observable;

/**
 * Confirmation dialog for removing one household member. It requires a "USER" parcelable in its
 * arguments.
 */
public class RemoveUserDialogFragment extends H2DialogFragment {

    private static final String TAG = Utils.getTag(RemoveUserDialogFragment.class);
    private AmazonUser             mUser;
    private UserPresenter          mUserPresenter;
    private View.OnClickListener mOnClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        // mUser is dereferenced in onCreateDialog and the observer, so a missing argument fails
        // here rather than later.
        if (arguments == null || !arguments.containsKey("USER")) {
            throw new IllegalArgumentException("Cannot create a UserSettingsFragment without a "
                                             + "user argument.");
        }

        final AmazonUser inUser = (AmazonUser) arguments.getParcelable("USER");
        mUser = AmazonUser.copy(inUser);

        // The presenter and the success toast both work on this mUser from here on. It does not
        // reload on household broadcasts, so only the removal's own result reaches the observer.
        mUserPresenter = new UserPresenter(getActivity(), mDialogManager, mUser, false);
        mUserPresenter.setObserver(mUserPresenterObserver);

        setStyle(STYLE_NORMAL, R.style.H2Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                closeFragment();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remove_user_title)
                .setMessage(mUser.getRole() == HouseholdRole.ADULT ? R.string.remove_adult_summary : R.string.remove_child_summary)
                .setPositiveButton(R.string.remove_user_positive_button, null)
                .setNegativeButton(R.string.remove_user_negative_button, cancel);

        AlertDialog dialog = builder.create();
        // The dialog closes only through the negative button, the back key (onCancel) or a
        // successful removal.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog must be shown before getButton, because AlertDialog buttons exist only after
        // show().
        dialog.show();

        // replace the positive button's listener so a click doesn't dismiss the dialog automatically
        Button removeButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden rather than dismissed, so the fragment stays alive for the
                // presenter's result callback; a failure shows it again.
                getDialog().hide();

                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }

                // When the no-Wi-Fi dialog is shown, no request is sent and no metric is counted;
                // any progress goes and the dialog shows again, so the user can retry or cancel.
                if (NetworkUtils.showNoWifiDialogIfNecessary(getActivity())) {
                    Log.w(TAG, "Skipped remove profile due to lack of network connectivity.");
                    mDialogManager.removeDialog();
                    getDialog().show();
                } else {
                    MetricsManager.recordCounterMetric(getActivity(), "removeProfilesCount");
                    mDialogManager.showProgressDialog(getString(R.string.saving));
                    mUserPresenter.removeUser();
                }
            }
        });

        return dialog;
    }

    public final void setOnButtonClickListener(final View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        closeFragment();
    }

    private final IH2Observer mUserPresenterObserver = new IH2Observer() {

        @Override
        public final void update(final Observable observable, final Object data) {

            // This runs after a successful removal, and the name comes from the user captured in
            // onCreate.
            Toast
                .makeText(
                           getActivity(),
                           getString(
                                      R.string.toast_profile_removed_msg,
                                      mUser.getName()),
                           Toast.LENGTH_SHORT)
                .show();

            closeFragment();
        }

        @Override
        public final void onError(final int errorMessage) {
            // Errors that H2Utils.handleError does not consume fall back to a generic removal
            // error. The progress goes and the dialog shows again, so the user can retry or
            // cancel.
            getDialogManager().removeDialog();
            getDialog().show();
            if (!H2Utils.handleError(getActivity(), errorMessage)) {
                getDialogManager().showErrorDialog(R.string.remove_user_error);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Presenter cleanup happens before super.onDestroy, while the fragment is still attached.
        mUserPresenter.cleanup();
        super.onDestroy();
    }
}
