/*
 * Base for dialog fragments that tracks whether the fragment is in the foreground and gives each
 * fragment its own DialogManager bound to the attached activity. closeFragment uses that state to
 * decide whether dismissing the fragment is allowed. startActivity forwards only the listed
 * argument extras to launched activities.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.h2settingsfortablet.DialogManager;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for H2 dialog fragments
 */
public abstract class H2DialogFragment extends DialogFragment {

    private static final String TAG = H2DialogFragment.class.getSimpleName();
    private boolean mIsBackground;

    /**
     * Its context is the activity between onAttach and onDetach, and null otherwise.
     */
    DialogManager mDialogManager = new DialogManager();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDialogManager.mContext = activity;
    }

    @Override
    public void onDetach() {
        mDialogManager.mContext = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsBackground = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stays true after a pause until the next onResume or onStart.
        mIsBackground = true;
    }

    protected final DialogManager getDialogManager() {
        return mDialogManager;
    }

    protected final void closeFragment() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }

        mDialogManager.removeDialog();
        // dismiss commits a fragment transaction, which throws IllegalStateException after the
        // state is saved, so it runs only while the fragment is added, not being removed and in
        // the foreground. The dialog window above is closed either way.
        if (isAdded() && !isRemoving() && !mIsBackground) {
            dismiss();
        } else {
            Log.e(TAG, "Fragment might not be added or is removing or in background");
        }
    }

    @Override
    public void startActivity(Intent intent) {
        final Bundle bundle = new Bundle();
        // Null arguments copy nothing, and argument keys not in the list are dropped before the
        // rest are merged into the intent.
        FlowControlUtils
                .populateWithRequiredExtras(getArguments(), bundle, getExtrasToBePassedOn());
        intent.putExtras(bundle);
        Log.i(TAG, "Starting activity: " + intent.getAction());
        super.startActivity(intent);
    }

    /**
     * Subclasses may override this to forward other keys. A new list is built on each call.
     */
    protected List<String> getExtrasToBePassedOn() {
        final List<String> extras = new ArrayList<String>();
        extras.add("directedId");
        extras.add("FlowType");
        extras.add("isOdac");
        extras.add("authenticatedDirectedId");
        extras.add("currentUserDirectedId");
        return extras;
    }
}
