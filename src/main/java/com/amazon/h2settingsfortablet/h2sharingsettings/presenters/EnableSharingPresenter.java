/*
 * Turns a request to enable or disable sharing for one directed id into a result for the view,
 * handing a Bundle of extras on with it. Enabling takes two passes: when the view's extras carry
 * no authenticated id, or carry this same id, the id is recorded as authenticated and the view is
 * told of success with the authenticated flag cleared. Otherwise the flag is set and the normal
 * completion runs. Disabling goes through ContentSharingManager and completes only in its success
 * callback. mSharingEnabled carries the requested value into onSetSharingMapsComplete.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.presenters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager.ContentSharingManager;
import com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager.ICallback;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IEnableSharingView;

/**
 * Presenter that enables or disables sharing for a directed id
 */
public class EnableSharingPresenter extends AbstractBasePresenter implements IBasePresenter
{
    private static final String TAG = LogUtils.getTag(EnableSharingPresenter.class.getSimpleName());
    private static final boolean DBG = false;
    private IEnableSharingView mView;
    private boolean mSharingEnabled; // Needed to be set to pass this value to success/failure.
    private Context mContext;
    private String mDirectedId;

    public EnableSharingPresenter(IEnableSharingView view, Context context, String directedId)
    {
        super(context, view);
        this.mView = view;
        this.mContext = context;
        this.mDirectedId = directedId;
    }

    @Override
    public void start()
    {
        // No completion message is passed, and nothing in this class waits for the adult users to
        // load.
        loadAdultUsers(null);
    }

    public void enableSharing(final boolean isEnable)
    {
        if (isEnable) {
            // For example, with extras holding authenticatedDirectedId "A" and mDirectedId "A"
            // this is true; with mDirectedId "B", or with no extras at all, it is false.
            boolean shouldSetSharingAuthenticatedFlag = isEnableSharingForFirstAdult();
            if(shouldSetSharingAuthenticatedFlag) {
                setSharingAuthenticatedDirectedIdForFirstAdult();
                // The flag is cleared on this pass and set to true only on a later pass that takes
                // the else branch.
                ContentSharingManager.getInstance(mContext).setAuthenticatedFlag(false);
            } else {
                Log.i(TAG, "authentication done. enabling sharing.");
                ContentSharingManager.getInstance(mContext).setAuthenticatedFlag(true);
                // This must be set before onSetSharingMapsComplete, which reads it to report the
                // result.
                mSharingEnabled = isEnable;
                onSetSharingMapsComplete();
            }
        } else {
            // The call is asynchronous. mSharingEnabled changes only on success, and on failure
            // the view gets onFailure and never onSetSharingComplete.
            ContentSharingManager.getInstance(mContext).disableSharing(new ICallback() {
                @Override
                public void onTimeout() {
                    Log.e(TAG, "Time out is not implemented for this API; This log should never come.");
                }

                @Override
                public void onSuccess() {
                    Log.i(TAG, "disable Sharing done ");
                    mSharingEnabled = isEnable;
                    onSetSharingMapsComplete();
                }

                @Override
                public void onFailure(String namespace, String message, String errorCode) {
                    Log.e(TAG, "Error while disable agreement");
                    mView.onFailure(namespace, message, errorCode);
                }
            });
        }
    }

    /**
     * A null Bundle returns false, which sends enableSharing down the full-enable branch. A
     * present Bundle returns true when the authenticated id is missing or equal to mDirectedId.
     */
    private boolean isEnableSharingForFirstAdult() {
        Bundle extras = mView.getExtras();
        if(extras == null) {
            return false;
        }
        if(extras.getString("authenticatedDirectedId") == null) {
            return true;
        }
        if(extras.getString("authenticatedDirectedId").equals(mDirectedId)) {
            return true;
        }
        return false;
    }

    /**
     * Reports success to the view without calling the sharing manager, storing this id under both
     * keys in the extras passed on.
     */
    public void setSharingAuthenticatedDirectedIdForFirstAdult() {
        Log.i(TAG, "enable sharing authenticated only for one user . yet to be authenticated for another user.");
        Bundle extras = new Bundle();
        extras.putString("authenticatedDirectedId", mDirectedId);
        extras.putString("directedId", mDirectedId);
        mView.setExtrasToBePassedOn(extras);
        mView.onSetSharingComplete(true);
    }

    private void onSetSharingMapsComplete()
    {
        // The extras are handed to the view so they are passed on with the result.
        Bundle extras = new Bundle();
        extras.putString("directedId", mDirectedId);
        // Storing null here means that extras handed back to isEnableSharingForFirstAdult would
        // make it return true again.
        extras.putString("authenticatedDirectedId", null);
        mView.setExtrasToBePassedOn(extras);
        mView.onSetSharingComplete(mSharingEnabled);
    }
}
