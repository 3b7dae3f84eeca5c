package com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager;

import android.content.Context;
import android.util.Log;

import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.sharingservice.android.client.api.SharingManager;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;

import java.util.List;

/**
 * This class will interact with SharingService
 * and provide APIs to save and clear sharing map data.
 */
public class ContentSharingManager {
    /**
     * Resolves to "h2settings.ContentSharingManager", the same tag LogUtils.getTag(Class) would
     * give.
     */
    public static final String TAG = LogUtils.getTag(ContentSharingManager.class.getSimpleName());

    private static final boolean DBG = LogUtils.DBG;
    private static Context mContext;

    private static SharingManager mSharingManager;
    // This interface will be used to modify agreement status
    private static H2HouseholdManager mHouseholdManager;

    private static SharingManagerData mSharingManagerData;
    private static ContentSharingManager instance = null;

    private ContentSharingManager(){
    }

    public static ContentSharingManager getInstance(Context context) {
        // The context is replaced on every call, but the household and sharing managers keep the
        // context from the first call only.
        mContext = context;
        if (instance == null) {
            instance = new ContentSharingManager();
            // These static collaborators are created once alongside the instance, and later calls
            // reuse them.
            mSharingManagerData = new SharingManagerData();
            mHouseholdManager = new H2HouseholdManager(mContext);
            // sharing map for all the sharing types
            mSharingManager = new SharingManager(mContext);
        }

        return instance;
    }

    /**
     *  will take list of sharing map and will maintain a list for saving.
     * @param mapList sharing maps to be added to the local list.
     */
    public void saveSharingContent(List<SharingMap> mapList) {
        // Merges into the local list only when both adults are authenticated; otherwise the given
        // list replaces it.
        mSharingManagerData.addSharingMapToList(mapList);
    }

    public boolean isAuthenticatedForBothAdult() {
        return mSharingManagerData.isAuthenticatedForBothAdult();
    }

    /**
     *  To call sharingMap service to save new content key.
     * @param altaMap contentKey sharing map
     * @param listener ICallback to service initiator
     * @param householdId account hhId
     * @param saveBeforeAuthentication is used in case of authentication cancel
     *                                 - to restore initial content sharing state.
     */
    public void saveContentSharingMapData(List<SharingMap> altaMap,
                                          ICallback listener,
                                          final String householdId,
                                          boolean saveBeforeAuthentication) {

        // This path skips both the agreement call and the merge: the given list replaces the local
        // one and goes to the service as is.
        if(saveBeforeAuthentication) {
            mSharingManagerData.setSharingMapList(altaMap);
            SharingManagerHelper.saveSharingMap(mSharingManagerData.getSharingMapList(),
                    mSharingManager, householdId, listener);
        }
        else {
            // Merge first so that a save after enabling carries every contribution collected so
            // far.
            saveSharingContent(altaMap);
            // isAuthenticatedForBothAdult flag status has to confirm between Content Sharing
            // and Wallet sharing saving.
            if (isAuthenticatedForBothAdult()) {
                // authenticated: enable sharing and persist the map.
                Log.i(TAG, "Authenticated for both users. enable sharing and persist data.");
                enableSharing(listener, householdId);
            } else {
                // case when authentication is yet to be done
                Log.i(TAG, "authentication not done; so right after saving sending success callback");
                // Nothing reaches the service here; the list stays local until a later call finds
                // both adults authenticated.
                listener.onSuccess();
            }
        }
    }

    /**
     * Will remove the local map list and
     *  will reset the authentication flag.
     */
    public void removeAllSharingMap() {
        // Clearing both the list and the flag makes the next add replace rather than merge.
        mSharingManagerData.removeSharingMap();
        mSharingManagerData.setAuthenticatedForBothAdult(false);
    }

    public void setAuthenticatedFlag(boolean isAuthenticated) {
        mSharingManagerData.setAuthenticatedForBothAdult(isAuthenticated);
    }

    /**
     * is called when user disables sharing toggle.
     * removes map list and call setAgreement with disabled state.
     * @param listener call back
     */
    public void disableSharing(ICallback listener) {
        // clearing sharing map.
        removeAllSharingMap();
        // disable sharing status from agreement status api
        SharingManagerHelper.setAgreementStatus(false, mHouseholdManager, listener);
    }

    /**
     * will be called when all the full value of sharingMap has been obtained and
     * ready to be saved to sharing service.
     * @param listener callback of initiator.
     * @param householdId household id
     */
    public void enableSharing(final ICallback listener,
                              final String householdId) {
        // To enable the sharing
        SharingManagerHelper.setAgreementStatus(true, mHouseholdManager,  new ICallback() {

            @Override
            public void onSuccess() {
                Log.i(TAG, "Success!! saving Sharing map");
                // The list is read when the agreement succeeds, not when enableSharing is called,
                // so merges made in between are included.
                SharingManagerHelper.saveSharingMap(mSharingManagerData.getSharingMapList(),
                        mSharingManager, householdId, listener);
            }

            // Failure and timeout pass through unchanged, so the map is saved only after the
            // agreement is enabled.
            @Override
            public void onFailure(String opValue, String msg, String errorCode) {
                Log.i(TAG, "Failure; not need save sharing map ");
                listener.onFailure(opValue, msg, errorCode);
            }

            @Override
            public void onTimeout() {
                Log.i(TAG, "time out");
                listener.onTimeout();
            }
        });
    }
}
