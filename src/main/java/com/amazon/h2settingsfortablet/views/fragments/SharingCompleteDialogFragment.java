/*
 * Shows a fixed confirmation that sharing finished, with a title, a body and an OK button that
 * only dismisses it. The nested DIALOG_STATE enum is not read anywhere in this dialog.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.amazon.h2settingsfortablet.R;

public class SharingCompleteDialogFragment extends H2DialogFragment {

    /**
     * How a sharing flow ended; sent with the "setup_dialog_state" extra.
     */
    public enum DIALOG_STATE {
        SHARING_SUCCESSFUL,
        PIV_FLOW_SKIPPED,
        PIV_FLOW_ERROR
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sharing_complete_dialog_title)
                .setMessage(R.string.sharing_complete_dialog_body);

        // A null listener keeps the default behaviour, so OK simply dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }
}
