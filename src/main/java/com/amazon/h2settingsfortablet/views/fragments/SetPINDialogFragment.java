/*
 * Asks the user to set a device lock screen by launching the system lock-screen settings screen
 * for a result, and closes itself when that screen returns. When it was shown with the tag
 * "set_pin_add_child" and the settings screen reports success, it goes on to open the child
 * profile editor with FOR_CHILD set. Cancelling the dialog also closes the fragment, so the dialog
 * never lingers after any path ends.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.R;

public class SetPINDialogFragment extends H2DialogFragment {

    private static final String TAG = Utils.getTag(SetPINDialogFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.H2Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.set_pin_dialog_title)
                .setMessage(R.string.set_pin_dialog_msg)
                .setPositiveButton(R.string.set_pin_positive_btn, null);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // replace the positive button's listener so a click doesn't dismiss the dialog automatically
        Button dialogOkButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 9 is the one onActivityResult checks. The dialog stays on
                // screen while the settings activity is open.
                startActivityForResult(new Intent("com.android.settings.ACTION_LOCK_SCREEN"), 9);
            }
        });

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or other cancel removes the whole fragment, not just the dialog window.
        closeFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the add-child path continues. A cancelled settings screen, any other request code
        // or any other tag skips the editor and just closes.
        if (requestCode == 9  && resultCode == Activity.RESULT_OK && getTag().equals("set_pin_add_child")) {
            final Intent addChildIntent = new Intent("com.amazon.alta.EDIT_USER");
            addChildIntent.putExtra("FOR_CHILD", true);
            startActivity(addChildIntent);
        }

        // Runs for every result, after any editor launch has already been started.
        closeFragment();
    }
}
