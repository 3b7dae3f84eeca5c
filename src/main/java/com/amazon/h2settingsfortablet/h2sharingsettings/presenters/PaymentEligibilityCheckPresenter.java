/*
 * Runs a three-step check on its own HandlerThread: load the adult users, work out whether the
 * household has the prime benefit, then either report the non-prime flow or ask the sharing
 * manager whether the household's payment instruments are eligible for video sharing. The steps
 * chain through messages 0, MSG_ON_POPULATE_USERS and MSG_ON_PRIME_STATUS_CALCULATED sent to
 * mHandler, and each step's completion message triggers the next. The service's return code is
 * mapped through mPaymentCheckCallback onto the view's error, add-card, copy-card or eligible
 * flows. Timeouts go straight to the view.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager.PaymentEligibilityCheckCallback;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IPaymentEligibilityCheckView;
import com.amazon.h2settingsfortablet.metrics.MinervaMetricsManager;
import com.amazon.h2settingsfortablet.utils.PrimeUtils;
import com.amazon.sharingservice.android.client.callback.CheckPaymentInstrumentsEligibleForVideoSharingCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.CheckPaymentInstrumentsEligibleForVideoSharingResponse;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrumentCopyAction;
import com.amazon.sharingservice.android.client.core.lib.model.VideoSharingCreditCardCheckReturnCode;

import java.util.List;

/**
 * Loads the adult users, checks the prime status of the household and, for prime households,
 * checks whether the payment instruments are eligible for PIV sharing, launching the matching flow.
 */
public class PaymentEligibilityCheckPresenter extends AbstractBasePresenter {
    private static final String TAG = LogUtils.getTag(PaymentEligibilityCheckPresenter.class);
    private IPaymentEligibilityCheckView mView;
    /**
     * Read once in the constructor, so every check made by this instance uses that household id.
     */
    private String mHouseholdId;
    private Handler mHandler;
    /**
     * Assigned only in the constructor and in checkPrimeEligibility, which sets it to true and
     * never back to false, so a later start() on the same instance keeps a true value.
     */
    private boolean mIsHouseholdPrime;
    /**
     * Codes for the chained steps. The unnamed code 0 starts the chain in handleMessage.
     */
    private static final int MSG_ON_POPULATE_USERS = 1;
    private static final int MSG_ON_PRIME_STATUS_CALCULATED = 2;

    private PrimeUtils mPrimeUtils;

    /**
     * Each method forwards straight to one view launch. It is invoked from the sharing service's
     * result callback, so the view calls happen on that callback's thread.
     */
    private PaymentEligibilityCheckCallback mPaymentCheckCallback = new PaymentEligibilityCheckCallback() {
        @Override
        public void onOtherErrors() {
            mView.launchErrorFlow();
        }

        @Override
        public void onEligible() {
            mView.launchEligibleFlow();
        }

        @Override
        public void onAddNewCard() {
            mView.launchAddCardFlow();
        }

        @Override
        public void onCopyCard(List<PaymentInstrumentCopyAction> copyActionList) {
            mView.launchCopyCardFlow(copyActionList);
        }
    };

    public PaymentEligibilityCheckPresenter(Context context, IPaymentEligibilityCheckView view) {
        super(context, view);
        mView = view;
        mHouseholdId = mHouseholdManager.getHouseholdId();

        mPrimeUtils = new PrimeUtils(context);
        mIsHouseholdPrime = false;
    }

    @Override
    public void start() {
        Log.d(TAG, "Inside onStart");
        // Each call starts a new HandlerThread, which quits once the flow reaches its branch. All
        // steps of the flow, including the view calls made from handleMessage, run on that thread
        // and not on the main thread.
        createHandler();
        // Message 0 starts the flow by loading the adult users
        mHandler.sendEmptyMessage(0);

    }

    private void createHandler() {
        // Every call builds a new thread and replaces mHandler, so the fields the steps read and
        // write are shared by any chains that run at once.
        HandlerThread thread = new HandlerThread("EligibilityHandler");
        thread.start();

        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The message passed in, once sent, moves the chain on to the prime check.
                        loadAdultUsers(mHandler.obtainMessage(MSG_ON_POPULATE_USERS));
                        break;
                    case MSG_ON_POPULATE_USERS:
                        Log.d(TAG, "population of users complete");
                        // The handler's own obtainMessage, which targets the same handler as
                        // mHandler.obtainMessage above.
                        checkPrimeEligibility(obtainMessage(MSG_ON_PRIME_STATUS_CALCULATED));
                        break;
                    case MSG_ON_PRIME_STATUS_CALCULATED:
                        Log.d(TAG, "Prime status of household calculated");
                        // Reads the value checkPrimeEligibility wrote just before it sent this
                        // message on the same thread.
                        if (mIsHouseholdPrime) {
                            Log.d(TAG, "Household is prime");
                            checkPaymentEligibility();
                        } else {
                            Log.d(TAG, "Household is NOT prime");
                            mView.onNonPrimeFlow();
                        }
                        // Nothing more is sent to this thread: the eligibility answer comes on
                        // the sharing service's own thread.
                        getLooper().quitSafely();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Works synchronously and always sends the message, so the chain reaches the branch step
     * whether or not the household is prime.
     */
    private void checkPrimeEligibility(final Message message) {
        Log.d(TAG, "Checking prime eligibility");

        if (mPrimeUtils.isPrimeBenefitAvailable()) {
            mIsHouseholdPrime = true;
        }

        // The message is queued on the handler thread and handled after the current handleMessage
        // returns.
        message.sendToTarget();
    }

    private void checkPaymentEligibility() {
        Log.d(TAG, "Calling check payment eligibility API");
        // The result arrives through this callback and not as a message, so the handler thread
        // does not have to stay alive for it.
        mSharingManager.checkPaymentInstrumentsEligibleForVideoSharing(mHouseholdId, new CheckPaymentInstrumentsEligibleForVideoSharingCallback() {

            @Override
            public void onResult(CheckPaymentInstrumentsEligibleForVideoSharingResponse response) throws RemoteException {
                // A response that did not succeed is treated like any other error, whatever its
                // return code.
                if (response.isSucceeded()) {
                    VideoSharingCreditCardCheckReturnCode returnCode = response.getReturnCode();

                    // A missing return code goes straight to the error flow without passing
                    // through mPaymentCheckCallback.
                    if (returnCode == null) {
                        Log.e(TAG, "Return code is null in payment eligibility check");
                        mView.launchErrorFlow();
                        return;
                    }

                    Log.i(TAG, "Eligibility check response succeeded with return code " + returnCode.toString());
                    // For example, REQUIRE_TO_COPY_CREDIT_CARD with a copy-action list launches
                    // the copy-card flow with that list, while ELIGIBLE_FOR_VIDEO_SHARING records
                    // a counter and launches the eligible flow.
                    switch (returnCode) {
                        case WALLET_SHARING_NOT_ENABLED:
                            Log.i(TAG, "Wallet sharing not enabled");
                            mPaymentCheckCallback.onOtherErrors();
                            break;
                        case COR_NOT_MATCH:
                        case COR_NOT_SET:
                        case COR_NOT_SUPPORTED:
                        // These four codes share the generic error path with
                        // WALLET_SHARING_NOT_ENABLED.
                        case NO_STATE:
                            Log.i(TAG, "Payment eligibility check failed");
                            mPaymentCheckCallback.onOtherErrors();
                            break;
                        case REQUIRE_TO_ADD_CREDIT_CARD:
                            Log.i(TAG, "Required to add credit card");
                            mPaymentCheckCallback.onAddNewCard();
                            break;
                        case REQUIRE_TO_COPY_CREDIT_CARD:
                            Log.i(TAG, "Required to copy credit card");
                            // The copy flow needs the list, so a missing one goes to the error
                            // flow instead.
                            if (response.getPaymentInstrumentCopyActionList() == null) {
                                Log.i(TAG, "pica list is null in response");
                                mView.launchErrorFlow();
                                return;
                            }
                            mPaymentCheckCallback.onCopyCard(response.getPaymentInstrumentCopyActionList());
                            break;
                        case ELIGIBLE_FOR_VIDEO_SHARING:
                            Log.i(TAG, "Eligible for PIV sharing");
                            // The counter is recorded only on the eligible outcome.
                            MinervaMetricsManager.recordCounterMetric(mContext, "PIVFixupEligible");
                            mPaymentCheckCallback.onEligible();
                            break;
                        // Any return code not listed above ends in the error flow.
                        default:
                            Log.i(TAG, "Default case reached");
                            mPaymentCheckCallback.onOtherErrors();
                            break;
                    }
                } else {
                    Log.i(TAG, "Response failure");
                    mPaymentCheckCallback.onOtherErrors();
                }
            }

            @Override
            public void onError(Exception e) {
                // String.valueOf keeps the log call from receiving a null message, which is logged
                // as the text "null".
                Log.e(TAG, String.valueOf(e.getMessage()));
                mPaymentCheckCallback.onOtherErrors();
            }

            @Override
            public void onTimeOut() {
                // A timeout bypasses mPaymentCheckCallback and uses the view's own timeout
                // handling.
                mView.onTimeOut();
            }
        });
    }
}
