/*
 * Shows a one-button handover prompt before sign-in that names the contributing user and, when
 * known, the user being handed to. In ADD_ADULT, Continue starts the join-household screen; in
 * EDIT_ADULT it starts the authentication variant. Both intents carry the from-name as
 * current_user_name. Other flow types only dismiss the dialog, and cancelling closes the fragment.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handover Prompt
 */
public class HandoverPromptBeforeLoginDialogFragment extends H2DialogFragment {

    private static final String TAG = Utils.getTag(HandoverPromptBeforeLoginDialogFragment.class);
    private String mHandOverFromUser;
    private String mHandOverToUser;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

                // The flow type is read from the arguments at click time; each branch reads the
                // same arguments again.
                if (FlowControlUtils.getFlowType(getArguments()) == FlowControlUtils.FlowType.ADD_ADULT) {

                    final Intent intent = new Intent("com.amazon.alta.JOIN_HOUSEHOLD");
                    intent.putExtra("current_user_name", mHandOverFromUser);
                    startActivity(intent);

                } else if (FlowControlUtils.getFlowType(getArguments()) == FlowControlUtils.FlowType.EDIT_ADULT) {
                    final Intent intent = new Intent("com.amazon.alta.JOIN_HOUSEHOLD_AUTHENTICATION");
                    intent.putExtra("current_user_name", mHandOverFromUser);
                    // Only the authentication variant carries enable_sharing_auth; the add-adult
                    // intent has no such flag.
                    intent.putExtra("enable_sharing_auth", true);
                    startActivity(intent);

                }

            }

        };

        String dialogTitle = getActivity().getString(R.string.handover_prompt_before_login_title);

        // The default message names only the contributor; when a to-name is present, the block
        // below replaces both the title and the message.
        String dialogContent =
                getActivity().getString(R.string.handover_prompt_before_login_summary_with_contributor, mHandOverFromUser);

        if (!TextUtils.isEmpty(mHandOverToUser)) {
            dialogTitle =
                    getActivity().getString(R.string.handover_prompt_before_login_title_with_username, mHandOverToUser);

            // The from-name is passed first and the to-name second.
            dialogContent =
                    getActivity().getString(R.string.handover_prompt_before_login_summary_with_username_and_contributor,
                            mHandOverFromUser, mHandOverToUser);
        }

        final AlertDialog dialog =
                new AlertDialog.Builder(getActivity()).setTitle(dialogTitle).setMessage(dialogContent)
                        .setPositiveButton(R.string.continue_button, listener).create();
        // A touch outside is ignored, so only back or Continue can end the dialog.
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
        // This list is shorter than the after-login dialog's and has no isOwner, because this flow
        // never writes that key.
        final List<String> bundleExtrasList = new ArrayList<String>();
        bundleExtrasList.add("FlowType");
        bundleExtrasList.add("authenticatedDirectedId");
        bundleExtrasList.add("currentUserDirectedId");
        return bundleExtrasList;
    }

}
