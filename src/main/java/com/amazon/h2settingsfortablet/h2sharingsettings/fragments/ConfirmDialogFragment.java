/*
 * Shows a yes/no confirmation dialog. Its title and button labels are string resource ids, and its
 * message is plain text; newInstance passes all of them as fragment arguments. onCreateDialog
 * reads the listener fields at the moment the dialog is built, so callers must set them before the
 * dialog is shown. A listener set after that has no effect on the buttons.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

/**
 * Dialog asking the user for confirmation
 */
public class ConfirmDialogFragment extends DialogFragment {

    public static final String KEY_TITLE = "title";
    public static final String KEY_MSG = "message";
    public static final String KEY_CONFIRM = "confirm";
    public static final String KEY_CANCEL = "cancel";

    private OnClickListener mPositiveListener;
    private OnClickListener mCancelListener;

    /**
     * The title and button parameters must be string resource ids, because they go to the
     * builder's int overloads.
     */
    public static ConfirmDialogFragment newInstance(int title, String message, int confirmButton,
            int cancelButton) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle data = new Bundle();
        data.putInt(KEY_TITLE, title);
        data.putString(KEY_MSG, message);
        data.putInt(KEY_CONFIRM, confirmButton);
        data.putInt(KEY_CANCEL, cancelButton);
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle data = getArguments();
        // Lets a back press or an outside touch cancel the dialog. Cancelling calls neither button
        // listener.
        setCancelable(true);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(data.getInt(KEY_TITLE)).setMessage(data.getString(KEY_MSG))
                .setPositiveButton(data.getInt(KEY_CONFIRM), mPositiveListener)
                .setNegativeButton(data.getInt(KEY_CANCEL), mCancelListener).create();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public void setPositiveClickListener(OnClickListener listener) {
        mPositiveListener = listener;
    }

    public void setCancelListner(OnClickListener listener) {
        mCancelListener = listener;
    }
}
