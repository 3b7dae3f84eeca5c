/*
 * Drives the content-type sharing screen by chaining three asynchronous loads through a Handler.
 * start loads adult users; their message triggers the sharing-map fetch for mDirectedId; that
 * message triggers the optional content-count fetch; and its message hands mSharingMaps and
 * mContentCountMap to the view. The fetched map is rebuilt into one user-viewable map holding
 * every supported content type, with missing ones defaulted to NOT_SHARE, and setItemChecked edits
 * that map in place. saveData passes the edited map to the content sharing manager and records one
 * metric per shared type.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager.ContentSharingManager;
import com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager.ICallback;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.Utils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IContentSharingTypeView;
import com.amazon.h2settingsfortablet.metrics.MinervaMetricsManager;
import com.amazon.h2settingsfortablet.utils.ArcusHelper;
import com.amazon.h2settingsfortablet.utils.UserUtils;
import com.amazon.sharingservice.android.client.callback.GetContentCountsCallback;
import com.amazon.sharingservice.android.client.callback.GetSharingMapsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetContentCountsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetSharingMapsResponse;
import com.amazon.sharingservice.android.client.core.lib.model.ContentType;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ContentTypeSharingPresenter extends AbstractBasePresenter implements IBasePresenter {

    private static final String TAG = LogUtils.getTag("ContentTypeSharingPresenter");
    private static final boolean DBG = false;
    /**
     * Prefix of the configuration key; the user's PFM is appended, so PFM "X" gives the key
     * "content_type_X".
     */
    private static final String CONTENT_TYPE = "content_type_";
    /**
     * Message codes for the handler chain; the steps run users (3), then sharing maps (1), then
     * content count (2), so the numbers do not give the order.
     */
    private static final int MSG_ON_POPULATE_SHARING_MAPS = 1;
    private static final int MSG_ON_POPULATE_CONTENT_COUNT = 2;
    private static final int MSG_ON_POPULATE_USERS = 3;

    private IContentSharingTypeView mView;
    private String mDirectedId;
    private boolean mIsEditContentSharing;
    /**
     * When false, getContentCount skips the remote call and mContentCountMap stays null.
     */
    private boolean mCalculateContentCount;

    /**
     * Set by ContentCountLoader; null when counts were skipped or the call failed, and the view
     * receives it as is.
     */
    private Map<ContentType, Integer> mContentCountMap;

    // Holds a single sharing map with all the contentType - sharingStatus key-value pairs.
    private List<SharingMap> mSharingMaps;

    /**
     * A Handler built without a Looper binds to the thread that creates the presenter, so each
     * chain step and view update runs on that thread's looper, whichever thread delivered the
     * callback.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_ON_POPULATE_USERS:
                    // mAdultUsers is set by now, which prepareUserViewableSharingMap needs to pick
                    // the receiver.
                    mSharingManager.getSharingMaps(mDirectedId,
                            new SharingMapsLoader(obtainMessage(MSG_ON_POPULATE_SHARING_MAPS)));
                    break;
                case MSG_ON_POPULATE_SHARING_MAPS:
                    // Also reached after a failed sharing-map load, because SharingMapsLoader
                    // sends its message in that case too.
                    getContentCount();
                    break;
                case MSG_ON_POPULATE_CONTENT_COUNT:
                    // Final step; mContentCountMap may be null here.
                    mView.showData(mSharingMaps, mContentCountMap);
                    break;
            }
        }
    };

    public ContentTypeSharingPresenter(IContentSharingTypeView fragment, Context context, String directedId,
                                       boolean calculateContentCount) {
        super(context, fragment);
        mView = fragment;
        mDirectedId = directedId;
        mCalculateContentCount = calculateContentCount;
    }

    /**
     * Read by the next saveData call, so set it before saving.
     */
    public void setEditContentSharingFlag(boolean editContentSharingFlag) {
        mIsEditContentSharing = editContentSharingFlag;
    }

    @Override
    public void start() {
        // Starts the chain; the users message is sent only on a successful getUsers, so a failure
        // stops the chain here.
        loadAdultUsers(mHandler.obtainMessage(MSG_ON_POPULATE_USERS));
    }

    public boolean shouldPaymentCheckBeDone() {
        boolean areBothAdultsAuthenticated = ContentSharingManager.getInstance(mContext)
                                                                  .isAuthenticatedForBothAdult();
        Log.d(TAG, "returning " + areBothAdultsAuthenticated + "in should payment check be done");
        return areBothAdultsAuthenticated;
    }

    /**
     * mSharingMaps may still be null if this runs before the load finishes, and it is passed on as
     * is. Metrics are recorded as soon as the save request is issued, not after it succeeds.
     */
    public void saveData() {
        Log.i(TAG, "Saving Data, is null? " + (null == mSharingMaps));

        ContentSharingManager.getInstance(mContext)
                             .saveContentSharingMapData(mSharingMaps,
                                                        new SharingMapSetter(),
                                                        mHouseholdManager.getHouseholdId(),
                                                        mIsEditContentSharing);
        recordContentTypesSharedMetrics();
    }

    public void enableSharing(ICallback callback) {
        ContentSharingManager.getInstance(mContext).enableSharing(callback,
                                                                  mHouseholdManager.getHouseholdId());
    }

    /**
     * Reads only the first map, since prepareUserViewableSharingMap always builds a one-element
     * list. One counter is recorded per type marked SHARE; none while the maps have not loaded.
     */
    private void recordContentTypesSharedMetrics() {
        if (mSharingMaps == null || mSharingMaps.isEmpty()) {
            return;
        }
        Map<ContentType, SharingStatus> contentSharingMap = mSharingMaps.get(0).getContentSharingMap();
        for (ContentType type : contentSharingMap.keySet()) {
            if (contentSharingMap.get(type).equals(SharingStatus.SHARE)) {
                // Metric for type of content shared.
                MinervaMetricsManager.recordCounterMetric(mContext, "ContentTypeShared",
                        type.name());
            }
        }
    }

    /**
     * Both branches end with the content-count message, so showData follows unless the counts call
     * times out or errors.
     */
    private void getContentCount() {
        Message finished = mHandler.obtainMessage(MSG_ON_POPULATE_CONTENT_COUNT);

        if (!mCalculateContentCount) {
            Log.i(TAG, "Previously sharing credentials. Skipping content count calculation");
            finished.sendToTarget();
            return;
        }

        ContentCountLoader contentCountLoader = new ContentCountLoader(finished);
        mSharingManager.getContentCountsForCustomer(mDirectedId, contentCountLoader);
    }

    /*
     * Process the result of loading SharingMaps to prepare UserViewableSharingMaps so that
     * we have data for all supported content types before displaying it to the user.
     */
    private List<SharingMap> prepareUserViewableSharingMap(SharingMap contentSharingMap) {
        Log.i(TAG,
                "In prepareUserViewableSharingMap, contentSharingMap is null? "
                        + (contentSharingMap == null));
        // Stays null when no map came back, so every supported type falls to NOT_SHARE.
        Map<ContentType, SharingStatus> origContentSharingMap = null;

        if (contentSharingMap != null) {
            origContentSharingMap = contentSharingMap.getContentSharingMap();
        }

        SharingMap userViewableSharingMap = new SharingMap();
        userViewableSharingMap.setContributorId(mDirectedId);
        // May be null when no other adult exists or the users were not loaded.
        userViewableSharingMap.setReceiverId(getReceiverDirectedId());
        Map<ContentType, SharingStatus> userViewableContentSharingMap = new HashMap<>();
        String userPFM = UserUtils.getUserPFM(mContext.getApplicationContext());

        // Example: with supported types A and B and a fetched map {A=SHARE, C=SHARE}, the result
        // is {A=SHARE, B=NOT_SHARE}; C is dropped because it is not supported.
        for (ContentType type : ContentType.values()) {
            if (type != ContentType.UNKNOWN
                    && isContentTypeSupported(userPFM, type.toString(), mContext.getApplicationContext())) {
                SharingStatus sharingStatus = SharingStatus.NOT_SHARE;

                if (origContentSharingMap != null && origContentSharingMap.containsKey(type)) {
                    sharingStatus = origContentSharingMap.get(type);
                }

                userViewableContentSharingMap.put(type, sharingStatus);
            }
        }

        userViewableSharingMap.setContentSharingMap(userViewableContentSharingMap);
        List<SharingMap> userViewableSharingMaps = new ArrayList<>();
        // Always a one-element list; setItemChecked and recordContentTypesSharedMetrics read only
        // index 0.
        userViewableSharingMaps.add(userViewableSharingMap);

        return userViewableSharingMaps;
    }

    /**
     * True when any string in the configured JSON array for this PFM contains the type name as a
     * substring. A null PFM, a missing array or a JSON error gives false.
     */
    private boolean isContentTypeSupported(String pfm, String contentType, Context context) {
        if (pfm == null) {
            return false;
        }

        // The cast expects the configured value to be a JSONArray or null.
        JSONArray filteredEntitlement = (JSONArray) ArcusHelper
                .getValueFromConfiguration(CONTENT_TYPE + pfm, context, null);
        int index = 0;

        try {
            while (filteredEntitlement != null && index < filteredEntitlement.length()) {
                // Substring match, so an entry "ABC" also matches a type named "AB".
                if (((String) filteredEntitlement.get(index)).contains(contentType)) {
                    return true;
                }

                index++;
            }
        } catch (JSONException exp) {
            Log.e(TAG, "Exception while getting amazon domain from URL: " + exp.getMessage());
        }

        return false;
    }

    private String getReceiverDirectedId() {
        // Returns the first adult other than the contributor.
        if (mAdultUsers == null) {
            Log.e(TAG, "Adult users list is unexpectedly null, returning null");
            return null;
        }

        // Null when every adult has mDirectedId, as when the only adult is the contributor.
        for (AmazonUser user : mAdultUsers) {
            if (!user.getDirectedId().equals(mDirectedId)) {
                return user.getDirectedId();
            }
        }

        return null;
    }

    /**
     * Edits the loaded map in place and sends nothing until saveData. Before the maps load, the
     * change is only logged and dropped.
     */
    public void setItemChecked(ContentType contentType, boolean checked) {
        if (mSharingMaps != null && !mSharingMaps.isEmpty()) {
            mSharingMaps.get(0)
                        .getContentSharingMap()
                        .put(contentType, checked ? SharingStatus.SHARE : SharingStatus.NOT_SHARE);
        } else {
            Log.e(TAG, "mSharingMaps is null or empty!");
        }
    }

    /**
     * Relays the outcome of saveContentSharingMapData to the view.
     */
    private class SharingMapSetter implements ICallback {

        @Override
        public void onSuccess() {
            Log.i(TAG, "Save Success");
            mView.onSetDataComplete();
        }

        @Override
        public void onFailure(String api, String errorMessage, String errorCode) {
            Log.e(TAG, "Failure ");
            mView.onFailure(api, errorMessage, errorCode);
        }

        @Override
        public void onTimeout() {
            Log.i(TAG, "onTimeOut");
            mView.onTimeOut();
        }
    }

    /**
     * A failed result clears the counts to null but still sends mFinished, so the view shows the
     * maps without counts. Timeout and error reach the view but do not send mFinished, which ends
     * the chain.
     */
    private class ContentCountLoader extends GetContentCountsCallback {

        private Message mFinished;

        public ContentCountLoader(Message finished) {
            mFinished = finished;
        }

        @Override
        public void onResult(GetContentCountsResponse response) throws RemoteException {
            Log.i(TAG,
                    "Message: " + response.getErrorMessage() + " ErrorCode: "
                            + response.getErrorCode());

            if (!response.isSucceeded()) {
                Log.e(TAG,
                        "GetContentCount call failed. Message: "
                                + response.getErrorMessage() + " ErrorCode: "
                                + response.getErrorCode());
                mContentCountMap = null;
                mFinished.sendToTarget();
                return;
            }

            mContentCountMap = response.getContentCounts();

            mFinished.sendToTarget();
        }

        @Override
        public void onTimeOut() {
            mView.onTimeOut();
        }

        @Override
        public void onError(Exception e) {
            mView.onFailure("GetContentCount", e.toString(), null);
        }
    }

    /**
     * A failed result still sends mFinished, so the content-count step runs and onFailure also
     * reaches the view; mSharingMaps keeps its earlier value. Timeout and error end the chain.
     */
    private class SharingMapsLoader extends GetSharingMapsCallback {

        private Message mFinished;

        public SharingMapsLoader(Message msgOnFinished) {
            mFinished = msgOnFinished;
        }

        @Override
        public void onResult(GetSharingMapsResponse response) {
            Log.i(TAG,
                    "Message: " + response.getErrorMessage() + " ErrorCode: "
                            + response.getErrorCode());

            if (!response.isSucceeded()) {
                Log.e(TAG,
                        "GetSharingMaps call failed. Message: " + response.getErrorMessage()
                                + " ErrorCode: " + response.getErrorCode());
                mFinished.sendToTarget();
                mView.onFailure("GetSharingMaps", response.getErrorMessage(),
                        Utils.getErrorCodeName(response.getErrorCode()));
                return;
            }

            List<SharingMap> sharingMaps = response.getSharingMaps();
            SharingMap sharingMap = null;

            // An empty result is not treated as an error: it yields a map with every supported
            // type at NOT_SHARE.
            if (sharingMaps == null || sharingMaps.isEmpty()) {
                Log.e(TAG, "sharingMaps is null or empty!");
            } else {
                sharingMap = sharingMaps.get(0);
            }

            mSharingMaps = prepareUserViewableSharingMap(sharingMap);
            Log.i(TAG, "Set mSharingMaps to userviewable sharingmap");
            mFinished.sendToTarget();
        }

        @Override
        public void onTimeOut() {
            mView.onTimeOut();
        }

        @Override
        public void onError(Exception e) {
            mView.onFailure("GetSharingMaps", e.toString(), null);
        }
    }
}
