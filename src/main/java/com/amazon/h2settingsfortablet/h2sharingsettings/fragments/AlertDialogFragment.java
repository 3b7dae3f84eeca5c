/*
 * Builds a generic alert dialog from a title, a message and up to two button labels. newInstance
 * packs these values into the fragment arguments, onCreate reads them back into fields, and
 * onCreateDialog builds the dialog from those fields, so the text survives re-creation of the
 * fragment. The fragment acts as the dialog's own click listener. It forwards button clicks and
 * cancels to optional caller listeners and then dismisses itself.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Custom dialog for displaying common types of dialogs.
 */
public class AlertDialogFragment extends DialogFragment implements
        OnCancelListener, OnDismissListener, OnClickListener {

    /**
     * Argument keys written by newInstance, both here and in subclasses, and read back in
     * onCreate, so writer and reader must keep the same names.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MSG = "message";
    public static final String KEY_POSITIVE_BUTTON_TEXT = "positive_btn_txt";
    public static final String KEY_NEGATIVE_BUTTON_TEXT = "negative_btn_txt";

    protected String mTitle;
    protected CharSequence mMessage;
    protected String mPositiveBtnTxt;
    protected String mNegativeBtnTxt;

    /**
     * The listeners are plain fields and are not stored in the arguments, so after the fragment is
     * re-created they are null and a button press only dismisses.
     */
    protected OnCancelListener mOnCancelListener;
    protected OnClickListener mOnClickListener;
    protected OnDismissListener mOnDismissListener;

    public static AlertDialogFragment newInstance(final String title,
            final CharSequence message, final String positiveBtnTxt, final String negativeBtnTxt) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        Bundle data = new Bundle();
        data.putString(KEY_TITLE, title);
        data.putCharSequence(KEY_MSG, message);
        data.putString(KEY_POSITIVE_BUTTON_TEXT, positiveBtnTxt);
        data.putString(KEY_NEGATIVE_BUTTON_TEXT, negativeBtnTxt);
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments every field stays null, which gives a dialog with no title, no message
        // and no buttons.
        if (args != null) {
            mTitle = args.getString(KEY_TITLE);
            mMessage = args.getCharSequence(KEY_MSG);
            mPositiveBtnTxt = args.getString(KEY_POSITIVE_BUTTON_TEXT);
            mNegativeBtnTxt = args.getString(KEY_NEGATIVE_BUTTON_TEXT);
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity()).setTitle(mTitle)
                .setMessage(mMessage);

        // A button is added only when its label is non-null and non-empty, so a null negative
        // label gives a dialog with one positive button.
        if (!TextUtils.isEmpty(mPositiveBtnTxt)) {
            build.setPositiveButton(mPositiveBtnTxt, this);
        }

        if (!TextUtils.isEmpty(mNegativeBtnTxt)) {
            build.setNegativeButton(mNegativeBtnTxt, this);
        }

        final AlertDialog dialog = build.create();
        // A touch outside does not close the dialog. A back press can still cancel it, and that
        // cancel reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
        // Dismisses after notifying the caller, so the listener runs while the dialog is still
        // showing.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(dialog, which);
        }
        dismiss();
    }
}
