package com.amazon.h2settingsfortablet.views.fragments;

import amazon.widget.HeaderActionBar;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.DialogManager;
import com.amazon.h2settingsfortablet.H2Activity;
import com.amazon.h2settingsfortablet.H2FragmentActivity;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils;
import com.amazon.h2settingsfortablet.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The base fragment for all Fragment screens in the Profile Settings Stack.
 */
public abstract class H2PreferenceFragment extends PreferenceFragment {

    /**
     * Log tag
     */
    private static final String TAG = Utils.getTag(H2PreferenceFragment.class);
    /**
     * The {@link DialogManager} Instance
     */
    DialogManager mDialogManager = new DialogManager();
    /**
     * {@link Bundle} instance that holds extras that must be added to the
     * intent bundle before the intent is started.
     */
    final Bundle mExtrasToBePassed = new Bundle();

    @Override
    public void onAttach(final Activity activity) {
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
        getActivity().getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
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
     * Override this method to set a header text.  Ensure that you call
     * this method after creating the view, i.e. onCreateView.
     * 
     * @return the header text, or null for none
     */
    protected String getHeaderText() {
        // The default null leaves the header bar title unchanged and sets the activity title to
        // null.
        return null;
    }

    /**
     * Sets the header text to the supplied String.
     * 
     * @param headerText the String to set header text to
     */
    protected final void setHeaderText(final String headerText) {
        // Does nothing before the view exists or after it is destroyed, so it is safe to call
        // outside the view lifecycle.
        if (getView() != null) {
            final HeaderActionBar headerActionBar = (HeaderActionBar) getView().findViewById(R.id.header);
            // Null or empty text leaves the header bar's current title in place.
            if (!Utils.isNullOrEmpty(headerText) && headerActionBar != null) {
                headerActionBar.setTitle(headerText);
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() must be non-null here. Screens without R.id.header skip the Up button setup.
        final HeaderActionBar headerActionBar = (HeaderActionBar) getView().findViewById(R.id.header);
        if (headerActionBar != null) {
            headerActionBar.setNavigationSetting(HeaderActionBar.NavigationSetting.UP);
            headerActionBar.setOnHeaderActionBarClickListener(new HeaderActionBar.OnHeaderActionBarClickListener() {

                public final void onNavigationClick(final HeaderActionBar.NavigationSetting value) {
                    if (getActivity() != null) {
                        final InputMethodManager inputMethodManager =
                                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // The focused view supplies the window token, so the keyboard is hidden
                        // only when something has focus and an input method is active.
                        if (inputMethodManager != null && inputMethodManager.isAcceptingText()
                                && getActivity().getCurrentFocus() != null) {
                            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                    0);
                        }
                    }
                    // Up navigation reuses the activity's back handling.
                    getH2FragmentActivity().onBackPressed();
                }

                public final void onActionClick(final MenuItem item) {

                }

            });
        }

        // getHeaderText() is called twice, for the header bar and for the activity title. An
        // override should return the same value on both calls.
        setHeaderText(getHeaderText());
        // changes in both these positions -- one sets the title of the activity
        // and the other is used in case of no action bar devices
        getActivity().setTitle(getHeaderText());
    }

    /**
     * Closes Fragment.
     */
    protected final void closeFragment() {
        // Same close order as H2Fragment. The dialog goes first, then the back stack is popped or
        // the activity finished when the stack is empty.
        final FragmentManager fragmentManager = getFragmentManager();

        mDialogManager.removeDialog();

        if (fragmentManager != null && getActivity() != null) {
            // popBackStack throws IllegalStateException after the activity has saved its state.
            // Finishing the activity is the fallback.
            try {
                if (fragmentManager.getBackStackEntryCount() > 0 || getActivity() == null) {
                    fragmentManager.popBackStack();
                } else {
                    getActivity().finish();
                }
            } catch (final IllegalStateException e) {
                Log.i("H2Fragment", "cannot close the fragment as the activity loses its state");
                getActivity().finish();
            }
        }

    }

    /**
     * Clears an OnBackPressedListener previously set on the {@link H2Activity}.
     */
    protected final void clearBackPressedListener() {
        // The host must be an H2Activity, or this cast throws ClassCastException.
        final H2Activity activity = (H2Activity) getActivity();
        activity.clearOnBackPressedListener();
    }

    @Override
    public void startActivity(final Intent intent) {
        final Bundle extras = new Bundle();
        final Bundle args = getArguments();

        // Queued extras are merged after this copy, so they override argument values with the same
        // key.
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
     * Subclasses override this to change which argument keys reach started activities and dialogs.
     */
    protected List<String> getExtrasToBePassedOn() {
        // Unlike H2Fragment, this list does not include "imported_child_ids".
        final List<String> extrasList = new ArrayList<String>();
        extrasList.add("directedId");
        extrasList.add("FlowType");
        extrasList.add("isOdac");
        extrasList.add("authenticatedDirectedId");
        extrasList.add("currentUserDirectedId");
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
     * Shows a dialog fragment over the host activity. Its arguments are the given bundle plus the
     * argument keys this fragment passes on, so the dialog sees the same flow.
     *
     * @param dialogFragmentClass the dialog to show
     * @param args the dialog's own arguments
     */
    protected final void showDialogFragment(final Class<? extends DialogFragment> dialogFragmentClass,
            final Bundle args) {
        FlowControlUtils.populateWithRequiredExtras(getArguments(), args, getExtrasToBePassedOn());
        getH2FragmentActivity().loadDialog(dialogFragmentClass, args);
    }

    /**
     * @return The directed id of the current user.
     */
    protected String getCurrentUserDirectedId() {
        // Present-but-null "currentUserDirectedId" returns null. The active user is used only when
        // the key is missing.
        final Bundle fragmentArgs = getArguments();
        final String directedId;
        if (fragmentArgs != null && fragmentArgs.containsKey("currentUserDirectedId")) {
            directedId = fragmentArgs.getString("currentUserDirectedId");
        } else {
            directedId = UserUtils.getActiveUserDirectedId(getActivity());
        }
        return directedId;
    }

}
