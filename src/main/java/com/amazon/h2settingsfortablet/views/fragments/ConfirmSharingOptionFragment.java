/*
 * Asks the user to confirm a change to household sharing with another adult, then applies it.
 * onCreate reads whether sharing is being enabled and creates the household manager, and
 * onCreateDialog builds the message from the other user's name. Continue shows a saving progress
 * dialog and sends one status for both sharing types, closing the fragment when the callback
 * arrives. Cancel goes through onCancel, which closes at once. A listener set with
 * setOnClickListener hears either button after this class has handled it.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.IH2Callback;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.utils.SharingBitUtils;

public class ConfirmSharingOptionFragment extends H2DialogFragment
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {
    static final String TAG = Utils.getTag(ConfirmSharingOptionFragment.class);
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnClickListener mOnClickListener;
    private H2HouseholdManager mHouseholdManager;
    private boolean mEnableSharing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.H2Dialog);

        // Without arguments or without the key this is false, so Continue sends false for every
        // sharing type.
        mEnableSharing = getArguments() != null
                && getArguments().getBoolean("key_is_enabling_sharing", false);
        // Built once in onCreate and used for the request sent from onClick.
        mHouseholdManager =
                new H2HouseholdManager(getActivity().getApplicationContext());
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String otherUserName = null;
        if (getArguments() != null) {
            otherUserName = getArguments().getString("key_other_user_name");
        }
        final String dialogMessage = getResources().getString(
                R.string.disable_sharing_confirm_dialog_desc, otherUserName);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.disable_sharing_confirm_dialog_title)
                .setMessage(dialogMessage)
                .setPositiveButton(R.string.continue_button, this)
                .setNegativeButton(R.string.cancel, this)
                .create();
        // Touches outside the dialog no longer cancel it. The back key still does, and that
        // reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Called after this class's own handling of either button, never instead of it.
     */
    public final void setOnClickListener(DialogInterface.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
        closeFragment();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any value other than BUTTON_POSITIVE, including the negative button, is treated as a
        // cancel.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // apply the requested sharing status
                mDialogManager.showProgressDialog(R.string.saving);
                // The callback closes the fragment on success and failure alike; failure is only
                // logged. closeFragment also calls removeDialog on the DialogManager that showed
                // the progress dialog.
                // prepareDefaultSharingMap gives CONTENT and WALLET the same value.
                mHouseholdManager.setAgreementStatus(
                        SharingBitUtils.prepareDefaultSharingMap(mEnableSharing),
                        new IH2Callback.IH2StatusCallback() {
                            @Override
                            public void onResult(final H2Response response) {
                                if (!response.succeeded()) {
                                    Log.e(TAG, "setAgreementStatus failed. msg: "
                                            + response.getMessage() + " error code: "
                                            + response.getErrorCode().getCode());
                                }
                                closeFragment();
                            }
                        });
                break;
            default:
                // Cancel
                dialogInterface.cancel();
                break;
        }

        // Runs as soon as setAgreementStatus returns, which need not be after its callback has
        // closed the fragment.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(dialogInterface, which);
        }
    }
}
