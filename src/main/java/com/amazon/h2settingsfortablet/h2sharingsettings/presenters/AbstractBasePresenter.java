/*
 * Shared base for the sharing-settings presenters: the constructor builds a household manager and
 * a sharing-service client from the given context and keeps the view. loadAdultUsers asks the
 * household manager for the adult members, stores them for subclasses and hands them to the view.
 * On success it sends an optional Message, so a subclass can chain its next step on it. On failure
 * it reports to the view and the message is not sent. cleanUp closes the sharing client's
 * connection.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.presenters;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.IH2Callback;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.Utils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IBaseView;
import com.amazon.sharingservice.android.client.api.SharingManager;

import java.util.List;

public abstract class AbstractBasePresenter implements IBasePresenter {

    private static final String TAG = LogUtils.getTag(AbstractBasePresenter.class);

    protected SharingManager mSharingManager;
    protected H2HouseholdManager mHouseholdManager;
    private IBaseView mView;
    protected Context mContext;
    /**
     * Null until a successful getUsers result arrives; subclasses that read it wait for the
     * finished message.
     */
    protected List<AmazonUser> mAdultUsers;

    public AbstractBasePresenter(Context context, IBaseView view) {
        mContext = context;
        mHouseholdManager = new H2HouseholdManager(context);
        mSharingManager = new SharingManager(context);
        mView = view;
    }

    /**
     * finished may be null. When given, it is sent only after mAdultUsers and the view are
     * updated, and never on a failed response.
     */
    protected void loadAdultUsers(Message finished) {
        mHouseholdManager.getUsers(null,
                HouseholdRole.ADULT,
                new IH2Callback.IGetUsersCallback() {

                    @Override
                    public void onResult(GetUsersResponse response) {
                        if (!response.succeeded()) {
                            Log.e(TAG, "GetUsers call failed. Message: "
                                    + response.getMessage() + " ErrorCode: "
                                    + response.getErrorCode());
                            mView.onFailure("GetUsers",
                                    response.getMessage(),
                                    Utils.getErrorCodeName(response.getErrorCode()));
                            return;
                        }

                        // Replaces any earlier list, so a repeated call refreshes the users.
                        mAdultUsers = response.getHouseholdMembers();
                        mView.setAdultUsers(mAdultUsers);
                        Log.i(TAG, "GetUsers response received successfully");
                        if (finished != null) {
                            finished.sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void cleanUp() {
        if (mSharingManager != null) {
            mSharingManager.closeConnection();
        }
    }
}
