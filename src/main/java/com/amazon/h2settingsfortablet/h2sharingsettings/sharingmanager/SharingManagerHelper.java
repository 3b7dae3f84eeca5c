package com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.IH2Callback;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.SharingUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.Utils;
import com.amazon.sharingservice.android.client.api.SharingManager;
import com.amazon.sharingservice.android.client.callback.Callback;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;

import java.util.List;

/**
 * Static bridges from the household and sharing service callbacks to ICallback.
 */
public class SharingManagerHelper {

    protected static final String TAG = null;

    /**
     * Disables or enables sharing based on passed status.
     * @param enabled - true for enabling sharing
     *                  and false for disabling
     * @param houseHoldManager - object of H2HouseholdManager
     * @param callBack - for informing result to caller
     */
    public static void setAgreementStatus(final boolean enabled,
                                          final H2HouseholdManager houseHoldManager,
                                          final ICallback callBack) {
        // call SetAgreementStatus API from H2HouseHoldManager
        // to enable or disable sharing
        houseHoldManager.setAgreementStatus(SharingUtils.prepareDefaultSharingMap(enabled),
                new IH2Callback.IH2StatusCallback() {
                    // The agreement sent sets CONTENT and WALLET together, and WARM_SEAT is not in
                    // that map. Every result leads to exactly one callback.
                    public void onResult(H2Response status) {
                        if (!status.succeeded()) {
                            Log.e(TAG, "Response for setAgreementStatus failed. msg: " + status.getMessage()
                                    + " errorcode: " + status.getErrorCode());
                            // opValue names the failed call, and the error code is passed as its
                            // enum name, or null when absent.
                            callBack.onFailure("setAgreementStatus", status.getMessage(),
                                    Utils.getErrorCodeName(status.getErrorCode()));
                            return;
                        }
                        Log.d(TAG, "SetAgreementStatus succeeded");
                        callBack.onSuccess();
                    }
                });
    }

    /**
     * Saves content sharing status in cloud.
     * @param sharingMapList sharing map list in that content sharing status present
     * @param sharingManager instance of SharingManager
     * @param householdId household id
     * @param callBack for informing result to caller
     */
    public static void saveSharingMap(final List<SharingMap> sharingMapList,
                               final SharingManager sharingManager,
                               final String householdId,
                               final ICallback callBack) {
        // Three outcomes map onto ICallback: a service result, a timeout, and an exception.
        sharingManager.setSharingMaps(householdId, sharingMapList, new Callback() {
            @Override
            public void onResult(Response response) throws RemoteException {
                Log.i(TAG, "Message: " + response.getErrorMessage() + " ErrorCode: " + response.getErrorCode());
                // A failed response reports opValue "setSharingMaps" with the error code's enum
                // name.
                if(response.isSucceeded()) {
                    callBack.onSuccess();
                } else {
                    Log.e(TAG, "setSharingMaps call failed. Message: " + response.getErrorMessage()
                            + " ErrorCode: " + response.getErrorCode());
                    callBack.onFailure("setSharingMaps",
                            response.getErrorMessage(),
                            Utils.getErrorCodeName(response.getErrorCode()));
                }
            }
            @Override
            public void onTimeOut() {
                callBack.onTimeout();
            }

            @Override
            public void onError(Exception e){
                // Exceptions carry no service error code, so errorCode is null and the message is
                // the exception's toString.
                callBack.onFailure("setSharingMaps", e.toString(), null);
            }
        });
    }
}
