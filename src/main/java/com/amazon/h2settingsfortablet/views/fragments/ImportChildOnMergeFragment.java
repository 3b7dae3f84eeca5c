/*
 * Lists the household children whose ids come in the "imported_child_ids" argument and, on
 * Continue, asks the backend through a UserPresenter per child to toggle whether that child is
 * shown, then opens the sharing-settings screen. onCreate reads the adult's name and wires a
 * HouseholdPresenter to its observer. onActivityCreated starts the household load and reads the id
 * list, closing the fragment if the list is absent. When household data arrives, the observer
 * rebuilds the preference screen with the matching children in sorted order and fills mChildren,
 * which the Continue button then walks.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.H2FragmentActivity;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.presenters.HouseholdPresenter;
import com.amazon.h2settingsfortablet.presenters.IH2Observer;
import com.amazon.h2settingsfortablet.presenters.UserPresenter;
import com.amazon.h2settingsfortablet.utils.H2Utils;
import com.amazon.h2settingsfortablet.views.preferences.UserPreference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;

/**
 * Fragment that supplies the UI for the list of existing children
 */
public class ImportChildOnMergeFragment extends H2PreferenceFragment {
    /**
     * The UserPresenter object to signal backend to import the child.
     */
    UserPresenter mUserPresenter;

    /**
     * The listed child user objects.
     */
    Collection<AmazonUser> mChildren;

    /**
     * Loads the household's children; created in onCreate, and cleaned up and cleared in
     * onDestroy.
     */
    private HouseholdPresenter mHouseholdPresenter;
    private String mAdultUserName;
    private Button mNextButton;
    private TextView mSummaryText;
    /**
     * Directed ids of the children to list, from the "imported_child_ids" argument; a household
     * child is shown only if its directed id is in this list.
     */
    private ArrayList<String> childIdList;
    private static final String TAG = Utils.getTag(ImportChildOnMergeFragment.class);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.empty_preference_screen);
        // The observer is set right after construction so the result of loadData in
        // onActivityCreated reaches mHouseholdPresenterObserver.
        mHouseholdPresenter = new HouseholdPresenter(getActivity(), mDialogManager, (byte) 0);
        mHouseholdPresenter.setObserver(mHouseholdPresenterObserver);

        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Falls back to an empty string when the key is missing, so the summary formats with
            // an empty name; with no arguments at all the name stays null.
            mAdultUserName = bundle.getString("user_name", "");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstance) {
        final View view = inflater.inflate(R.layout.import_child_on_merge, container, false);

        mSummaryText = (TextView) view.findViewById(R.id.import_summary);
        mSummaryText.setText(getString(R.string.import_existing_child_summary,
                mAdultUserName));

        mNextButton = (Button) view.findViewById(R.id.continue_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // mChildren stays null until the household observer has run once, so a tap before
                // the data arrives does nothing.
                if (mChildren != null) {
                    for (AmazonUser child : mChildren) {
                        mUserPresenter = new UserPresenter(getActivity(), mDialogManager, child, false);
                        mUserPresenter.toggleShowUser();
                    }

                    // mUserPresenter holds the presenter made last in the loop, and stays as it
                    // was if mChildren was empty.
                    if (mUserPresenter != null) {
                        mUserPresenter.setObserver(mUserPresenterObserver);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts before the arguments are checked; the household observer reads
        // childIdList, which is set on the next lines.
        mHouseholdPresenter.loadData(true);

        final Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("imported_child_ids")) {
            childIdList = bundle.getStringArrayList("imported_child_ids");
        } else {
            // Without the id list there are no children to pick, so the screen is closed.
            closeFragment();
        }
    }

    @Override
    protected final String getHeaderText() {
        return getString(R.string.import_existing_child_title);
    }

    /**
     * User Presenter Observer.
     */
    final IH2Observer mUserPresenterObserver = new IH2Observer() {

        @Override
        public final void update(final Observable obs, final Object data) {
            // The progress dialog is taken down before leaving for the screen opened by the
            // ENABLE_SHARING action.
            getDialogManager().removeDialog();
            final Intent intent = new Intent("com.amazon.h2sharingsettings.ENABLE_SHARING");
            startActivity(intent);
            closeFragment();
        }

        @Override
        public final void onError(final int errorCode) {
            Log.e(TAG, "Error occurred. " + errorCode);
            getDialogManager().removeDialog();
            // When handleError returns false the screen is closed; when it returns true the screen
            // stays open.
            if (!H2Utils.handleError(getActivity(), errorCode)) {
                closeFragment();
            }
        }
    };

    private final IH2Observer mHouseholdPresenterObserver = new IH2Observer() {

        @Override
        public final void update(final Observable observable, final Object data) {
            getDialogManager().removeDialog();
            final H2FragmentActivity activity = (H2FragmentActivity) getActivity();

            // The result can arrive after the fragment has left its activity; then nothing is
            // drawn.
            if (activity == null) {
                Log.i(TAG, "Activity is null, returning");
                return;
            }

            // Each update rebuilds the rows from scratch and replaces mChildren, so a repeated
            // load does not add duplicate rows.
            getPreferenceScreen().removeAll();
            mChildren = new HashSet<AmazonUser>();

            final Collection<AmazonUser> children = mHouseholdPresenter.getChildren();
            final List<AmazonUser> orderedChildren = new ArrayList<AmazonUser>(children);
            // Sorting uses AmazonUser's natural ordering so the rows show in a stable order;
            // mChildren, a HashSet, keeps no order.
            Collections.sort(orderedChildren);
            for (final AmazonUser child : orderedChildren) {
                if (childIdList.contains(child.getDirectedId())) {
                    final Preference userPreference = new UserPreference(activity, child);
                    // A null intent and a widget layout of 0 make the row display-only: tapping it
                    // launches nothing and no trailing widget is drawn.
                    userPreference.setIntent(null);
                    userPreference.setWidgetLayoutResource(0);
                    getPreferenceScreen().addPreference(userPreference);
                    mChildren.add(child);
                }
            }
        }

        @Override
        public final void onError(final int errorCode) {
            Log.e(TAG, "Error occurred. " + errorCode);
            getDialogManager().removeDialog();
            if (!H2Utils.handleError(getActivity(), errorCode)) {
                closeFragment();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Each presenter is cleaned up and nulled; the checks cover a fragment destroyed before
        // Continue was pressed, when mUserPresenter was never made.
        if (mHouseholdPresenter != null) {
            mHouseholdPresenter.cleanup();
            mHouseholdPresenter = null;
        }
        if (mUserPresenter != null) {
            mUserPresenter.cleanup();
            mUserPresenter = null;
        }
        super.onDestroy();
    }
}
