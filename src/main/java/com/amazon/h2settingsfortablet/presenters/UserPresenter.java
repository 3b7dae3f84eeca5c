package com.amazon.h2settingsfortablet.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.IH2Callback;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.DialogManager;
import com.amazon.h2settingsfortablet.R;
import com.amazon.tahoe.service.aidl.getsubscriptionplandetails.PlanDetailsResponse;
import com.amazon.tahoe.service.api.FreeTimeAPI;
import com.amazon.tahoe.service.models.FreeTimeResponse;
import com.amazon.tahoe.service.models.IFreeTimeCallback;

/**
 * Logic for all events that happen when updating one user, be it toggling them, getting their data, and removing
 * them from the household.
 */
public final class UserPresenter extends AbstractHouseholdPresenter {
    private static final String TAG = Utils.getTag(UserPresenter.class);
    private AmazonUser mUser;
    private Context mContext;
    private PlanDetailsResponse mPlanDetails;
    /**
     * This field hides the inherited field of the same name. Requests below go through
     * super.mHouseholdManager explicitly.
     */
    private H2HouseholdManager mHouseholdManager;

    private final IH2Callback.IUserCallback mToggleUserCallback = new IH2Callback.IUserCallback() {
        @Override
        public final void onResult(final UserResponse response) {
            if (response.succeeded()) {
                // A reload refreshes mUser, removes the dialog and notifies observers.
                loadData(false);
            } else if (!handleErrorCode(response.getErrorCode())) {
                final int errorId;
                // The user has not been reloaded after a failure, so its state is still the one
                // before the toggle. CLOUD means an add was attempted.
                if (getUser().getState() == UserState.CLOUD) {
                    errorId = R.string.user_settings_toggle_profile_error_add;
                } else {
                    errorId = R.string.user_settings_toggle_profile_error_remove;
                }
                notifyObserverOfError(errorId);
            }
        }
    };

    private final IH2Callback.IUserCallback mUpdateUserCallback = new IH2Callback.IUserCallback() {
        @Override
        public final void onResult(final UserResponse response) {
            if (response.succeeded()) {
                loadData(false);
            } else if (!handleErrorCode(response.getErrorCode())) {
                notifyObserverOfError(R.string.edit_user_edit_error);
            }
        }
    };

    private final IH2Callback.IUserCallback mRemoveUserCallback = new IH2Callback.IUserCallback() {
        @Override
        public final void onResult(final UserResponse response) {
            if (response.succeeded()) {
                // Once cleared, loadData falls back to mDirectedId, and toggleShowUser/removeUser
                // throw until a load succeeds.
                mUser = null;
                getDialogManager().removeDialog();
                setChanged();
                notifyObservers();
            } else if (!handleErrorCode(response.getErrorCode())){
                notifyObserverOfError(R.string.remove_user_error);
            }
        }
    };

    /**
     * Used to fetch the user only while mUser is null.
     */
    private String mDirectedId;

    /**
     * Creates a new users presenter.
     *
     * @param context                android context
     * @param dialogManager          The dialog manager.
     * @param directedId             The directed ID.
     * @param listenHouseholdIntents Whether to listen for household broadcasts
     */
    private UserPresenter(final Context context, final DialogManager dialogManager, final String directedId, final boolean listenHouseholdIntents) {
        super(context, dialogManager, listenHouseholdIntents);
        mDirectedId = directedId;
        mContext = context;
        mHouseholdManager = new H2HouseholdManager(mContext.getApplicationContext());
    }

    /**
     * Create a new user presenter.
     * @param context An android context.
     * @param dialogManager The dialog manager.
     * @param user The user.
     */
    public UserPresenter(final Context context, final DialogManager dialogManager, final AmazonUser user) {
        this(context, dialogManager, user, true);
    }

    /**
     * Construct the user
     * @param context An android context.
     * @param dialogManager The dialog manager.
     * @param user The user.
     * @param listenHouseholdIntents Whether to listen for household broadcasts
     */
    public UserPresenter(final Context context, final DialogManager dialogManager, final AmazonUser user, final boolean listenHouseholdIntents) {
        // user must be non-null; its directed id is read before anything else.
        this(context, dialogManager, user.getDirectedId(), listenHouseholdIntents);
        mUser = AmazonUser.copy(user);
    }

    /**
     * Create a user presenter.
     * @param context An android context.
     * @param dialogManager A dialog manager.
     * @param directedId Directed id.
     */
    public UserPresenter(final Context context, final DialogManager dialogManager, final String directedId) {
        this(context, dialogManager, directedId, true);
    }

    /**
     * Get the user.
     * @return The user associated with this presenter.
     */
    public final AmazonUser getUser() {
        return mUser;
    }

    /**
     * Toggle the user's profile download status.
     */
    public final void toggleShowUser() {
        if (mUser == null) {
            // Precondition: a user must be loaded. mUser is null after removal or after a failed
            // load.
            throw new IllegalStateException("No user when toggleShowUser called.");
        }

        mDialogManager.showProgressDialog(R.string.saving);
        if (mUser.getState() == UserState.CLOUD) {
            // CLOUD state adds the user to the device; any other state removes it. Both use the
            // same relevant id.
            super.mHouseholdManager.addCloudUserToDevice(null, AmazonUser.getRelevantId(mUser), mToggleUserCallback);
        } else {
            super.mHouseholdManager.removeUserFromDevice(AmazonUser.getRelevantId(mUser), false, mToggleUserCallback);
        }
    }

    /**
     * Remove a user from the household.
     */
    public final void removeUser() {
        if (mUser == null) {
            throw new IllegalStateException("No user when removeUser called.");
        }

        mDialogManager.showProgressDialog(R.string.removing);
        super.mHouseholdManager.removeUserFromHousehold(null, AmazonUser.getRelevantId(mUser), mRemoveUserCallback);
    }

    @Override
    public final void loadData(final boolean showProgressDialog) {
        if (showProgressDialog) {
            mDialogManager.showProgressDialog(R.string.loading);
        }

        // The chain runs in order: the user request, then message 1 fetches plan details, then
        // message 2 removes the dialog and notifies observers.
        super.mHouseholdManager.getUser(getRelevantUserId(), new GetUsersCallback(mHandler.obtainMessage(1)));
    }

    /**
     * Helper to get the ID of the user this presenter represents.
     *
     * @return The ID that should be represented by this Presenter
     */
    private String getRelevantUserId() {
        // Prefers the loaded user's id and falls back to the constructor's directed id.
        return (mUser == null) ? mDirectedId : AmazonUser.getRelevantId(mUser);
    }

    /**
     * Get the plan details.
     *
     * @return the plan details
     */
    public final PlanDetailsResponse getUserPlanDetails() {
        return mPlanDetails;
    }

    /**
     * Handler to update back in the UIThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    // Runs after mUser is updated, so after a failed user load the plan lookup
                    // uses mDirectedId.
                    new FreeTimeAPI(mContext).getSubscriptionPlanDetails(getRelevantUserId(),
                            new FreeTimeSubscriptionCallback(obtainMessage(2)));
                    break;
                case 2:
                    // The dialog is removed only here, after both requests finish, whether they
                    // succeeded or not. This also removes the saving dialog after a successful
                    // toggle or update.
                    mDialogManager.removeDialog();
                    setChanged();
                    notifyObservers();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Get a response for the user's FreeTime subscription.
     */
    private final class FreeTimeSubscriptionCallback implements IFreeTimeCallback.IPlanDetailsCallback {
        private Message mFinished;

        @Override
        public final void onResult(final PlanDetailsResponse planDetails) {
            if (!planDetails.succeeded()) {
                Log.e(TAG, "FreeTimeSubscriptionCallback failed. Error msg: " + planDetails.getMessage());

                // Cleared on failure so an earlier plan is not shown for this load.
                mPlanDetails = null;
                mFinished.sendToTarget();
            } else {
                Log.i(TAG, "FreeTimeSubscriptionCallback succeeded");
                mPlanDetails = planDetails;

                mFinished.sendToTarget();
            }
        }

        public FreeTimeSubscriptionCallback(final Message finished) {
            mFinished = finished;
        }
    };

    /**
     * Direct the Amazon user to the correct associated message based on the H2 request response. Can also be used for
     * temporary AmazonUser objects
     */
    private final class GetUsersCallback implements IH2Callback.IUserCallback {
        private Message mFinished;

        @Override
        public final void onResult(final UserResponse userResponse) {
            if (!userResponse.succeeded()) {
                Log.e(TAG, "Unable to update users (message=" + userResponse.getMessage() + ").");
                handleErrorCode(userResponse.getErrorCode());
                // Clearing the user makes later requests fall back to mDirectedId.
                mUser = null;

                mFinished.sendToTarget();
            } else {
                mUser = userResponse.getUser();
                mFinished.sendToTarget();
            }
        }

        public GetUsersCallback(final Message finished) {
            mFinished = finished;
        }
    }
}
