/*
 * Shows an alert for a failed household merge that offers cancel, which closes the fragment, and
 * the mayday button, which launches the customer-service app and then closes the fragment. Touches
 * outside the dialog are ignored. Cancelling it, for example with back, reaches onCancel, which
 * also closes the fragment, so each way out of the dialog ends with the fragment closed.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.R;

/**
 * Handle merge household error.
 */
public class MergeHouseholdErrorDialogFragment extends H2DialogFragment {

    private static final String TAG = Utils.getTag(MergeHouseholdErrorDialogFragment.class);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the H2Dialog theme with the normal dialog style.
        setStyle(STYLE_NORMAL, R.style.H2Dialog);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
                closeFragment();
            }
        };

        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent csAppIntent = new Intent("com.amazon.kindle.otter.csapp.ACTION_LAUNCH_CS_APP");
                startActivity(csAppIntent);
                closeFragment();
            }
        };

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.merge_household_error_title)
                .setMessage(R.string.merge_household_error_summary)
                .setPositiveButton(R.string.mayday_button, positiveListener)
                .setNegativeButton(R.string.cancel, negativeListener).create();
        // Outside touches do not cancel the dialog, so the user must press a button or cancel with
        // back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling must close the fragment as the buttons do; otherwise the fragment would stay
        // without its dialog.
        closeFragment();
    }
}
