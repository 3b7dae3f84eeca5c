/*
 * Keeps at most one dialog on screen for a context: every show method first dismisses the dialog
 * it holds, then builds and shows a new one and stores it in mCurrentDialog. The resource-id
 * overloads resolve their strings through getString and hand off to the String overloads, so every
 * path ends by replacing the held dialog. mContext must be set before any call; while it is null
 * every method, including removeDialog, does nothing. The no-Wi-Fi dialog reports both cancel and
 * dismissal to one caller listener through onCancel.
 */
package com.amazon.h2settingsfortablet;

import amazon.dialog.AmazonAlertDialog;
import amazon.dialog.AmazonNoWifiDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public final class DialogManager {
    public Context mContext;
    private Dialog mCurrentDialog;
    public Boolean mIsOOBEFlow = false;

    /**
     * Whether the dialog is cancelled, or dismissed while still held (for example by the OOBE
     * button), the held dialog is cleared and cancelListener, if given, is called through
     * onCancel, so callers handle a single callback.
     */
    public final void showNoWifiDialog(final DialogInterface.OnCancelListener cancelListener) {
        if (this.mContext == null) {
            return;
        }
        // Drops any earlier dialog first so that only this one is held.
        removeDialog();
        this.mCurrentDialog = new AmazonNoWifiDialog(this.mContext);
        this.mCurrentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                DialogManager.this.removeDialog();
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });
        // The positive button gets a listener only in the OOBE flow; it dismisses the dialog and
        // starts the com.amazon.kindle.otter.oobe.NO_WIFI action from mContext.
        if (this.mIsOOBEFlow.booleanValue()) {
            ((AmazonAlertDialog) this.mCurrentDialog).setButtonListener(DialogInterface.BUTTON_POSITIVE, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent networkSettingsIntent = new Intent("com.amazon.kindle.otter.oobe.NO_WIFI");
                    DialogManager.this.mContext.startActivity(networkSettingsIntent);
                }
            });
        }
        this.mCurrentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                // A cancel has already removed the dialog and told the listener.
                if (DialogManager.this.mCurrentDialog != dialog) {
                    return;
                }
                DialogManager.this.removeDialog();
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });
        this.mCurrentDialog.show();
    }

    /**
     * Returns null instead of throwing when no context is set; callers pass that null on as a
     * title or message.
     */
    public final String getString(int id) {
        return this.mContext == null ? null : this.mContext.getResources().getString(id);
    }

    public final void showProgressDialog(int dialogTextResource) {
        if (this.mContext == null) {
            return;
        }
        showProgressDialog(getString(dialogTextResource));
    }

    public final void showProgressDialog(String dialogText) {
        if (this.mContext == null) {
            return;
        }
        removeDialog();
        // The dialog has an empty title, is indeterminate and cannot be cancelled (the two
        // booleans), so it stays up until another show call or removeDialog replaces it.
        this.mCurrentDialog = ProgressDialog.show(this.mContext, "", dialogText, true, false);
    }

    public final void showErrorDialog(int dialogTextResource) {
        if (this.mContext == null) {
            return;
        }
        showDialog(R.string.error_dialog_title, dialogTextResource);
    }

    public final void showErrorDialog(int dialogTextResource, Object... args) {
        if (this.mContext == null) {
            return;
        }
        // Formats the message through Resources.getString(id, args); for example, a resource
        // "Failed: %1$s" with args "x" gives "Failed: x".
        showDialog(getString(R.string.error_dialog_title), this.mContext == null ? null : this.mContext.getResources().getString(dialogTextResource, args));
    }

    public final void showDialog(int titleResource, int dialogTextResource) {
        if (this.mContext == null) {
            return;
        }
        showDialog(getString(titleResource), getString(dialogTextResource));
    }

    public final void showDialog(String title, String dialogText) {
        if (this.mContext == null) {
            return;
        }
        removeDialog();
        // The OK button has a null listener, so pressing it only closes the dialog; the held
        // reference is cleared only by the next show call or removeDialog.
        this.mCurrentDialog = new AlertDialog.Builder(this.mContext).setTitle(title).setMessage(dialogText).setPositiveButton(R.string.ok, null).create();
        this.mCurrentDialog.show();
    }

    /**
     * With no dialog held this does nothing; otherwise it dismisses the dialog and forgets it.
     */
    public final void removeDialog() {
        if (this.mContext == null) {
            return;
        }
        if (this.mCurrentDialog != null) {
            this.mCurrentDialog.dismiss();
            this.mCurrentDialog = null;
        }
    }
}
