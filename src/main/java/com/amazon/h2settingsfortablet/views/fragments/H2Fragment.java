package com.amazon.h2settingsfortablet.views.fragments;

import amazon.widget.HeaderActionBar;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.DialogManager;
import com.amazon.h2settingsfortablet.H2FragmentActivity;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils;
import com.amazon.h2settingsfortablet.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all H2 Fragments
 */
public abstract class H2Fragment extends Fragment {

    /**
     * Log tag for this class.
     */
    private static final String TAG = H2Fragment.class.getSimpleName();
    /**
     * The manager's context is set only between onAttach and onDetach and is null outside that
     * window.
     */
    DialogManager mDialogManager = new DialogManager();
    private final Bundle mExtrasToBePassed = new Bundle();

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Gives the dialog manager the host activity as its context. onDetach clears it so the
        // manager does not keep the activity.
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
        // Tells accessibility services that the window changed each time the fragment starts, so
        // the new screen is announced.
        getActivity().getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() must be non-null by now. Layouts without R.id.header skip all header setup.
        final HeaderActionBar headerActionBar = (HeaderActionBar) getView().findViewById(R.id.header);
        if (headerActionBar != null) {
            headerActionBar.setNavigationSetting(HeaderActionBar.NavigationSetting.UP);
            headerActionBar.setOnHeaderActionBarClickListener(new HeaderActionBar.OnHeaderActionBarClickListener() {
                public final void onNavigationClick(final HeaderActionBar.NavigationSetting navigationSetting) {
                    if (getActivity() != null) {
                        // The keyboard is hidden only when an input method is active and a view
                        // has focus, because the window token comes from that focused view.
                        final InputMethodManager inputMethodManager =
                                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null && inputMethodManager.isAcceptingText()) {
                            if (getActivity().getCurrentFocus() != null) {
                                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                        .getWindowToken(), 0);
                            }
                        }
                    }
                    // Up navigation goes through the activity's back handling, so it behaves like
                    // the back key.
                    getH2FragmentActivity().onBackPressed();
                }

                public final void onActionClick(final MenuItem item) {
                }
            });
        }

        // clears the header text
        setHeaderText(null);
        getActivity().setTitle(null);
    }

    /**
     * The host must be an H2FragmentActivity, or this cast throws ClassCastException.
     */
    protected final H2FragmentActivity getH2FragmentActivity() {
        return (H2FragmentActivity) getActivity();
    }

    /**
     * @return the dialog manager that manages the dialogs associated with this
     *         fragment, and cancels them when this fragment pauses.
     */
    protected final DialogManager getDialogManager() {
        return mDialogManager;
    }

    /**
     * Sets the header text to the supplied String.
     *
     * @param headerText the String to set header text to
     */
    protected final void setHeaderText(final String headerText) {
        // changes in both these positions -- one sets the title of the activity
        // and the other is used in case of no action bar devices
        getActivity().setTitle(headerText);
        final HeaderActionBar actionBar = (HeaderActionBar) getView().findViewById(R.id.header);
        // Null or empty text updates only the activity title. The header bar keeps its previous
        // title.
        if (!Utils.isNullOrEmpty(headerText) && actionBar != null) {
            actionBar.setTitle(headerText);
        }
    }

    /**
     * Removes any dialog first. It then pops the back stack if it has entries, or finishes the
     * activity if it is empty. Without an activity or fragment manager, only the dialog is
     * removed.
     */
    protected void closeFragment() {
        final FragmentManager fragmentManager = getFragmentManager();

        mDialogManager.removeDialog();

        if (fragmentManager != null && getActivity() != null) {
            // popBackStack throws IllegalStateException once the activity has saved its state.
            // Finishing the activity is the fallback.
            try {
                if (fragmentManager.getBackStackEntryCount() > 0 || getActivity() == null) {
                    fragmentManager.popBackStack();
                } else {
                    getActivity().finish();
                }
            } catch (final IllegalStateException e) {
                Log.i(TAG, "cannot close the fragment as as the activity loses its state");
                getActivity().finish();
            }
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        final Bundle extras = new Bundle();
        final Bundle args = getArguments();

        // Copies only the listed keys from the arguments. The queued extras are merged afterwards,
        // so on a shared key the queued value wins.
        FlowControlUtils.populateWithRequiredExtras(args, extras, getExtrasToBePassedOn());

        // makes sure that any extras queued up to be added to the bundle before
        // the
        // intent starts are added in.
        extras.putAll(mExtrasToBePassed);

        intent.putExtras(extras);
        Log.i(TAG, "Starting activity: " + intent.getAction());
        super.startActivity(intent);
    }

    /**
     * Subclasses override this to change which argument keys reach started activities.
     */
    protected List<String> getExtrasToBePassedOn() {
        final List<String> extrasList = new ArrayList<String>();
        extrasList.add("directedId");
        extrasList.add("FlowType");
        extrasList.add("isOdac");
        extrasList.add("authenticatedDirectedId");
        extrasList.add("currentUserDirectedId");
        extrasList.add("imported_child_ids");
        return extrasList;
    }

    /**
     * Queues extras that every activity started from this fragment receives.
     *
     * @param data the extras to add; on a shared key they win over the forwarded arguments
     */
    public void setExtrasToBePassedOn(final Bundle data) {
        mExtrasToBePassed.putAll(data);
    }

    /**
     * @return the flow type from this fragment's arguments, DEFAULT when none is given
     */
    protected FlowControlUtils.FlowType getFlowType() {
        return FlowControlUtils.getFlowType(getArguments());
    }

    /**
     * The argument wins whenever its key is present, even if its value is null. The active user is
     * used only when the key is absent.
     */
    protected final String getCurrentUserDirectedId() {

        final Bundle args = getArguments();
        final String directedId;

        if (args != null && args.containsKey("currentUserDirectedId")) {

            directedId = args.getString("currentUserDirectedId");
        } else {
            directedId = UserUtils.getActiveUserDirectedId(getActivity());
        }

        return directedId;
    }
}
