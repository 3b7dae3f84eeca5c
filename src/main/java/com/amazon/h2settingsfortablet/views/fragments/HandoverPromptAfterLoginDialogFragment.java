/*
 * Shows a one-button handover prompt after sign-in. Its title and message depend on the flow type
 * in the arguments and on the hand-over-to name. Pressing Continue in ADD_ADULT starts the
 * enable-sharing screen with isOwner set. In EDIT_ADULT it returns to user settings and ends the
 * host activity. Any other flow type only lets the button dismiss the dialog, and cancelling
 * closes the fragment.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handover Prompt
 */
public class HandoverPromptAfterLoginDialogFragment extends H2DialogFragment {

    private static final String TAG = Utils.getTag(HandoverPromptAfterLoginDialogFragment.class);
    private String mHandOverFromUser;
    private String mHandOverToUser;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The names are read once here; without arguments both stay null and the title keeps its
        // plain form.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mHandOverFromUser = bundle.getString("hand_over_from_name", null);
            mHandOverToUser = bundle.getString("hand_over_to_name", null);
        }
        setStyle(STYLE_NORMAL, R.style.H2Dialog);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(final DialogInterface dialog, final int whichButton) {

                // The flow type is read from the current arguments at click time rather than
                // cached in onCreate.
                final FlowControlUtils.FlowType flowType =
                        FlowControlUtils.getFlowType(HandoverPromptAfterLoginDialogFragment.this.getArguments());
                switch (flowType) {
                    case ADD_ADULT:
                        Log.i(TAG, "In add adult, launching enable sharing");
                        // isOwner is written into the fragment's arguments, not the intent, and it
                        // is one of the keys getExtrasToBePassedOn lists.
                        getArguments().putBoolean("isOwner", true);
                        startActivity(new Intent("com.amazon.h2sharingsettings.ENABLE_SHARING"));
                        break;
                    case EDIT_ADULT:
                        Log.i(TAG, "In edit adult, going back to user settings");
                        final Intent intent = new Intent("com.amazon.alta.USER_SETTINGS");
                        final Bundle args = getArguments();
                        if (args != null && args.containsKey("directedId")) {
                            Log.i(TAG, "DirectedId set to " + args.getString("directedId"));
                            intent.putExtra("directedId", args.getString("directedId"));
                        }
                        intent.putExtra("show_setup_dialog", true);
                        // CLEAR_TOP brings an existing user-settings activity in this task forward
                        // and drops the activities above it, instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        closeFragment();
                        // Closing the fragment alone would leave this host activity open behind
                        // user settings, so the activity is finished too.
                        getActivity().finish();
                        break;
                    default:
                        break;
                }

            }

        };

        final int messageId;

        // Only ADD_ADULT gets the longer message; EDIT_ADULT, or arguments with no flow type, use
        // the plain summary.
        if (FlowControlUtils.getFlowType(getArguments()) == FlowControlUtils.FlowType.ADD_ADULT) {
            messageId = R.string.handover_prompt_after_login_summary_with_additional_info;
        } else {
            messageId = R.string.handover_prompt_after_login_summary;
        }

        String dialogTitle = getActivity().getString(R.string.handover_prompt_after_login_title);

        // An empty name counts as missing, so "" keeps the plain title.
        if (!TextUtils.isEmpty(mHandOverToUser)) {
            dialogTitle =
                    getActivity().getString(R.string.handover_prompt_after_login_title_with_username, mHandOverToUser);

        }

        final AlertDialog dialog =
                new AlertDialog.Builder(getActivity()).setTitle(dialogTitle)
                        .setMessage(getActivity().getString(messageId, mHandOverToUser))
                        .setPositiveButton(R.string.continue_button, listener).create();
        // A touch outside is ignored, so only back or the Continue button can end the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Back cancels the dialog, and the fragment is then closed as well.
        closeFragment();
    }

    @Override
    protected final List<String> getExtrasToBePassedOn() {
        // Only these argument keys are passed on; directedId is put on the user-settings intent by
        // hand instead.
        final List<String> bundleExtrasList = new ArrayList<String>();
        bundleExtrasList.add("FlowType");
        bundleExtrasList.add("isOwner");
        bundleExtrasList.add("authenticatedDirectedId");
        bundleExtrasList.add("currentUserDirectedId");
        return bundleExtrasList;
    }

}
