/*
 * Confirmation screen for removing a household member. It shows a description that fits the
 * member's role and, on the positive button, opens RemoveUserDialogFragment for the same user.
 * onCreate requires a "USER" parcelable argument, keeps a copy of it and binds a UserPresenter to
 * that copy with mUserPresenterObserver. The observer closes the screen on update and on errors
 * that H2Utils does not handle, and onDestroy cleans up the presenter. The cancel button behaves
 * like the back key.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.presenters.IH2Observer;
import com.amazon.h2settingsfortablet.presenters.UserPresenter;
import com.amazon.h2settingsfortablet.utils.H2Utils;

import java.util.Observable;

/**
 * UI to remove a user from the household.
 */
public class RemoveAdultUserFragment extends H2Fragment {
    private Button mNextButton;
    private Button mCancelButton;
    private TextView mDescription;
    /**
     * Copy of the user argument; the presenter, the description and the dialog's argument all use
     * this copy.
     */
    AmazonUser mUser;
    private UserPresenter mUserPresenter;
    private static final String TAG = Utils.getTag(RemoveAdultUserFragment.class);
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // A missing argument fails at creation, before any view is built, since every later step
        // reads mUser.
        if (args != null && args.containsKey("USER")) {
            final AmazonUser user = (AmazonUser) args.getParcelable(
                    "USER");
            mUser = AmazonUser.copy(user);
            mUserPresenter = new UserPresenter(getActivity(), mDialogManager, mUser);
            mUserPresenter.setObserver(mUserPresenterObserver);
        } else {
            throw new IllegalArgumentException("Cannot create a UserSettingsFragment without" +
                    " a user argument.");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        final View view = inflater.inflate(R.layout.remove_adult_user, container, false);
        mNextButton = (Button) view.findViewById(R.id.remove_user_positive_button);
        mCancelButton = (Button) view.findViewById(R.id.button_cancel);
        mDescription = (TextView) view.findViewById(R.id.remove_adult_description);
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Each tap builds a new dialog fragment, shown under the tag "remove_user_dialog".
                final RemoveUserDialogFragment removeUserDialogFragment = new RemoveUserDialogFragment();

                removeUserDialogFragment.
                        setOnButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The dialog's button only shows the progress dialog, in the
                                // dialog's own manager, which takes it down when the removal fails;
                                // a successful removal reaches mUserPresenterObserver through the
                                // household's broadcast.
                                removeUserDialogFragment.getDialogManager().showProgressDialog(R.string.removing);
                            }
                        });

                final Bundle bundle = new Bundle();
                // The dialog gets the copy held in mUser under the same "USER" key this fragment
                // reads.
                bundle.putParcelable("USER", mUser);
                removeUserDialogFragment.setArguments(bundle);
                removeUserDialogFragment.show(getFragmentManager(), "remove_user_dialog");
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same functionality as done by physical back button.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String userName = mUser.getName();
        String description;
        // An adult gets a description with their name; any other role gets a fixed summary without
        // a name.
        if (mUser.getRole() == HouseholdRole.ADULT) {
            description = getString(R.string.remove_adult_description, userName);
        } else {
            description = getString(R.string.remove_child_summary);
        }

        mDescription.setText(description);
        // Sets the activity's title rather than a header inside this layout.
        getActivity().setTitle(R.string.user_settings_remove_profile);

    }

    /**
     * No null check is needed here because onCreate either sets mUserPresenter or throws.
     */
    @Override
    public void onDestroy() {
        // The presenter's observer and household receiver go with the screen.
        mUserPresenter.cleanup();
        super.onDestroy();
    }

    final IH2Observer mUserPresenterObserver = new IH2Observer() {

        @Override
        public final void update(final Observable obs, final Object data) {
            // Any update from the presenter closes this screen, whatever data it carries.
            closeFragment();
        }

        @Override
        public final void onError(final int errorCode) {
            // Errors that handleError does not deal with close the screen; otherwise the screen
            // stays open.
            if (!H2Utils.handleError(getActivity(), errorCode)) {
                closeFragment();
            }
        }
    };
}
