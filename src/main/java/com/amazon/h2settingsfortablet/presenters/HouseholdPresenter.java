package com.amazon.h2settingsfortablet.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.gethouseholdagreements.GetHouseholdAgreementsResponse;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.IH2Callback;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.DialogManager;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.utils.H2Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Grabs the users of the household and updates them through the observers.
 */
public final class HouseholdPresenter extends AbstractHouseholdPresenter {
    private static final String TAG = Utils.getTag(HouseholdPresenter.class);
    /**
     * Replaced in place on each successful load. The getters hand out copies.
     */
    private Collection<AmazonUser> mAdults = new HashSet<AmazonUser>();
    private Collection<AmazonUser> mChildren = new HashSet<AmazonUser>();
    private Map<String, Boolean> mHouseholdSharingMap = new HashMap<String, Boolean>();

    /**
     * Holds the flags of the latest loadData call. Bit value 1 requests the household sharing map.
     * It is read only when message 1 is handled, so a newer loadData in between changes the
     * outcome.
     */
    private int mFlags;
    /**
     * Message 1 means users are loaded. Message 2 means all requests are done, so observers are
     * notified.
     */
    private Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    // Got users callback; hold off notifying there are changes until the household
                    // sharing status is calculated, which is only done when the caller requests it.
                    final Message finished = obtainMessage(2);
                    // if bit one is not set we shouldn't do this
                    if ((mFlags & 1) == 0) {
                        Log.i(TAG, "No need to calculate household sharing bit, returning");
                        finished.sendToTarget();
                    } else {
                        // The agreements callback sends the finished message itself, so message 2
                        // still arrives on failure.
                        mHouseholdManager.getHouseholdAgreements(new GetHouseholdAgreementsCallback(finished));
                    }
                    break;
                case 2:
                    setChanged();
                    notifyObservers();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Create a new household presenter.
     * @param context An android context.
     * @param dialogManager The dialog manager.
     */
    public HouseholdPresenter(final Context context, final DialogManager dialogManager) {
        super(context, dialogManager);
    }

    /**
     * Create a household presenter that does not listen for household broadcasts.
     * @param context An android context.
     * @param dialogManager The dialog manager.
     * @param unitTest Unused marker distinguishing this constructor.
     */
    public HouseholdPresenter(final Context context, final DialogManager dialogManager, final byte unitTest) {
        // The byte only selects this overload. No receiver is registered, so cleanup() skips
        // unregistering.
        super(context, dialogManager, false);
    }

    /**
     * Get the adults from the household.
     * @return A collection clone of the adults in the household.
     */
    public final Collection<AmazonUser> getAdults() {
        return new HashSet<AmazonUser>(mAdults);
    }

    /**
     * Get the children from the household.
     * @return A collection clone of the children in the household.
     */
    public final Collection<AmazonUser> getChildren() {
        return new HashSet<AmazonUser>(mChildren);
    }

    @Override
    public final void loadData(final boolean showProgressDialog) {
        // Flags of 0 skip the agreements request, so the sharing map keeps its previous contents.
        loadData(showProgressDialog, 0);
    }

    /**
     * Returns the household sharing setting map.
     * @return The household sharing setting map.
     */
    public final Map<String, Boolean> getHouseholdSharingMap() {
        // Returns the live map, not a copy. It is null after a failed agreements request and is
        // only refreshed when flag bit 1 was set.
        return mHouseholdSharingMap;
    }

    /**
     * Loads the data from the household.
     * @param showProgressDialog Should we show the progress dialog?
     * @param flagsIn Any flags to change this method's behavior.
     */
    public final void loadData(final boolean showProgressDialog, final int flagsIn) {
        mFlags = flagsIn;
        if (showProgressDialog) {
            mDialogManager.showProgressDialog(R.string.loading);
        }

        // The message comes from mHandler, so the callback's result is handled on the handler's
        // thread.
        mHouseholdManager.getUsers(null, null, new GetUsersCallback(mHandler.obtainMessage(1)));
    }

    /**
     * Callback when getting users. Sorts the household members into adults and children.
     */
    private final class GetUsersCallback implements IH2Callback.IGetUsersCallback {
        private Message mFinished;

        @Override
        public final void onResult(final GetUsersResponse usersResponse) {
            if (usersResponse.succeeded()) {
                final List<AmazonUser> users = usersResponse.getHouseholdMembers();

                // The sets are cleared only on success. A failed request keeps the previous adults
                // and children.
                mAdults.clear();
                mChildren.clear();

                // A null or empty member list leaves both sets empty.
                final boolean invalid = users == null || users.isEmpty();
                if (!invalid) {
                    for (final AmazonUser user : users) {
                        // Any role that is not adult is counted as a child.
                        if (user.getRole().isAdult()) {
                            mAdults.add(user);
                        } else {
                            mChildren.add(user);
                        }
                    }
                }
            } else {
                Log.e(TAG, "Unable to update household (message=" + usersResponse.getMessage() + ").");
                // Falls through to send the finished message, so observers are still notified
                // after a failure.
                handleErrorCode(usersResponse.getErrorCode());
            }

            // Wait until you set the household sharing status until you tell the UI to update.
            // You don't want quicksharing state and other things to be inconsistent state
            mFinished.sendToTarget();
        }

        public GetUsersCallback(final Message finished) {
            mFinished = finished;
        }
    };

    /**
     * A callback for the h2 request to calculate whether a user is sharing their data.
     */
    private final class GetHouseholdAgreementsCallback implements IH2Callback.IGetHouseholdAgreementsCallback {
        private Message mFinished;

        @Override
        public final void onResult(final GetHouseholdAgreementsResponse agreements) {
            if (!agreements.succeeded()) {
                Log.e(TAG, "GetHouseholdAgreementsResponse failed. Error msg: "
                        + agreements.getMessage() + " errorcode: " + H2Utils.getErrorCodeName(agreements.getErrorCode()));
                // Callers of getHouseholdSharingMap must handle null after this.
                mHouseholdSharingMap = null;
                handleErrorCode(agreements.getErrorCode());
            } else {
                Log.i(TAG, "GetHouseholdAgreementsResponse succeeded");
                mHouseholdSharingMap = agreements.getHouseholdAgreementsMap();

                Log.i(TAG, "Is map null? " + (mHouseholdSharingMap == null));
                if (mHouseholdSharingMap != null) {
                    for (final String key : mHouseholdSharingMap.keySet()) {
                        Log.i(TAG, "Key: " + key + " val: " + mHouseholdSharingMap.get(key));
                    }
                }
            }
            // Sent on both paths so message 2 always follows.
            mFinished.sendToTarget();
        }

        public GetHouseholdAgreementsCallback(final Message finished) {
            mFinished = finished;
        }
    };

    /**
     * Is the household ID null or empty?
     * @return Does the household ID exist currently?
     */
    public final boolean isHouseholdIdNullOrEmpty() {
        // Queried from the manager on every call, not cached.
        return TextUtils.isEmpty(mHouseholdManager.getHouseholdId());
    }
}
