/*
 * Copies a chosen payment card to the household. copyCard sets that instrument as the household's
 * one-click payment, and on success mSetOneClickCallback checks whether the household's
 * instruments are eligible for video sharing. Only the ELIGIBLE_FOR_VIDEO_SHARING return code ends
 * in onCompleted. A failed call, a null or other return code, or an exception ends in
 * onErrorInFlow, and a timeout at either step goes to onTimeOut. start only loads the adult users,
 * with no follow-up message.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.presenters;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IPIVFlowView;
import com.amazon.sharingservice.android.client.api.SharingManager;
import com.amazon.sharingservice.android.client.callback.CheckPaymentInstrumentsEligibleForVideoSharingCallback;
import com.amazon.sharingservice.android.client.callback.SetOneClickPaymentInstrumentForHouseholdCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.CheckPaymentInstrumentsEligibleForVideoSharingResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.SetOneClickPaymentInstrumentForHouseholdResponse;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrumentCopyAction;
import com.amazon.sharingservice.android.client.core.lib.model.VideoSharingCreditCardCheckReturnCode;

public class CopyCardPresenter extends AbstractBasePresenter {

    private static final String TAG = LogUtils.getTag(CopyCardPresenter.class);
    private IPIVFlowView mView;
    private String mHouseholdId;
    /**
     * A second client separate from the base class's mSharingManager; every call in this class
     * uses this one.
     */
    private SharingManager mSharingManager;

    /**
     * Built once and reused for each copyCard call.
     */
    private SetOneClickPaymentInstrumentForHouseholdCallback mSetOneClickCallback =
            new SetOneClickPaymentInstrumentForHouseholdCallback() {
                @Override
                public void onResult(final SetOneClickPaymentInstrumentForHouseholdResponse setOneClickResponse)
                        throws RemoteException {

                    if (setOneClickResponse.isSucceeded()) {
                        Log.i(TAG, "successfully set as one click payment");
                        // The eligibility check is chained here, so it runs only after the
                        // one-click update has succeeded.
                        mSharingManager.checkPaymentInstrumentsEligibleForVideoSharing(mHouseholdId,
                                new CheckPaymentInstrumentsEligibleForVideoSharingCallback() {

                                    @Override
                                    public void onTimeOut() {
                                        Log.i(TAG, "check payment instrument timedout");
                                        mView.onTimeOut();
                                    }

                                    @Override
                                    public void onResult(final CheckPaymentInstrumentsEligibleForVideoSharingResponse response) throws RemoteException {
                                        if (response.isSucceeded()) {
                                            VideoSharingCreditCardCheckReturnCode returnCode = response.getReturnCode();

                                            // Checked before the switch because switching on a
                                            // null enum throws NullPointerException.
                                            if (returnCode == null) {
                                                Log.i(TAG, "Return code is null. Exiting fixup flow");
                                                mView.onErrorInFlow();
                                                return;
                                            }

                                            Log.d(TAG, "Got return code as:" + returnCode.toString());

                                            switch (response.getReturnCode()) {

                                                case ELIGIBLE_FOR_VIDEO_SHARING:
                                                    Log.i(TAG, "Eligible for PIV sharing");
                                                    mView.onCompleted();
                                                    break;
                                                default:
                                                    Log.i(TAG,
                                                            "Anything other than eligible after setoneclick success is considered error");
                                                    mView.onErrorInFlow();
                                                    break;
                                            }
                                        } else {
                                            Log.i(TAG, "Check payment instrument eligibility failed");
                                            mView.onErrorInFlow();
                                        }
                                    }

                                    @Override
                                    public void onError(final Exception exception) {
                                        Log.e(TAG, String.valueOf(exception.getMessage()));
                                        mView.onErrorInFlow();
                                    }
                                });
                    } else {
                        Log.e(TAG, "some error in setting as one click payment" + setOneClickResponse.getErrorMessage());
                        mView.onErrorInFlow();
                    }
                }

                @Override
                public void onError(final Exception error) {
                    Log.e(TAG, "onerror of setoneclickpayment:" + error.getMessage());
                    mView.onErrorInFlow();
                }

                @Override
                public void onTimeOut() {
                    Log.d(TAG, "ontimeout of setoneclickpayment");
                    mView.onTimeOut();
                }
            };

    public CopyCardPresenter(Context context, IPIVFlowView view) {
        super(context, view);
        mView = view;
        // Read once at construction; later calls keep using this id.
        mHouseholdId = mHouseholdManager.getHouseholdId();
        mSharingManager = new SharingManager(context);
    }

    /**
     * copyAction must carry a payment instrument; its id is the one set as one-click.
     */
    public void copyCard(PaymentInstrumentCopyAction copyAction) {
        Log.i(TAG, "preparing to copy Card");
        mSharingManager.setOneClickPaymentInstrumentForHousehold(
                mHouseholdId, copyAction.getPaymentInstrument().getId(), mSetOneClickCallback);
    }

    /**
     * Makes no service call; it only tells the view the step was skipped.
     */
    public void skipCopyCard() {
        mView.onFlowSkipped();
    }

    @Override
    public void start() {
        // Passes no message, so nothing follows the users load.
        loadAdultUsers(null);
    }
}
