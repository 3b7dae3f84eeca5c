/*
 * Loads a household's active payment instruments together with its adult users and hands both to
 * the view, and lets the current user share an instrument. The first load sets the warm-seat
 * agreement status, then fetches the instruments, then loads the adult users. Each step posts its
 * completion message to mHandler, which starts the next, and the final message calls
 * loadPaymentInfo. After a successful share the load runs again but skips the agreement step. A
 * failure at any step goes to the view's onFailure and stops the chain.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.IH2Callback;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.SharingUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.Utils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IPaymentInformationView;
import com.amazon.sharingservice.android.client.callback.GetActivePaymentInstrumentsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetActivePaymentInstrumentsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;

import java.util.List;
import java.util.Map;

/**
 * Presenter for H2 Sharing payment information view
 */
public class PaymentInformationPresenter extends AbstractBasePresenter implements IBasePresenter {

	private static final String TAG = LogUtils.getTag("PaymentInformationPresenter");
	private static final boolean DBG = false;
	/**
	 * The chain runs 1, then 2, then 3, and each code is sent only when the step before it
	 * succeeds.
	 */
	private static final int MSG_ON_AUTH_WARM_SEAT = 1;
	private static final int MSG_ON_PAYMENT_INFO_RECEIVED = 2;
	private static final int MSG_ON_USERS_INFO_RECEIVED = 3;

	private Handler mHandler;
	private IPaymentInformationView mView;
	private String mCurrentUserDirectedId;
	/**
	 * Written by PaymentInstrumentLoader before it sends its message, and read when
	 * MSG_ON_USERS_INFO_RECEIVED is handled.
	 */
	private List<PaymentInstrument> mPaymentInstrumentList;

	public PaymentInformationPresenter(IPaymentInformationView view, Context context, String directedId) {
		super(context, view);
		this.mView = view;
		this.mCurrentUserDirectedId = directedId;
		// A Handler built without a Looper takes the constructing thread's looper, so the
		// presenter must be created on a thread that has one, and every step runs there.
		this.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_ON_AUTH_WARM_SEAT:
						onSetWarmSeat();
						break;
					case MSG_ON_PAYMENT_INFO_RECEIVED:
						// The adult-user load gets the last message, so the view receives
						// instruments and users together.
						loadAdultUsers(obtainMessage(MSG_ON_USERS_INFO_RECEIVED));
						break;
					case MSG_ON_USERS_INFO_RECEIVED:
						mView.loadPaymentInfo(mPaymentInstrumentList, mCurrentUserDirectedId, mAdultUsers);
				}
			}
		};
	}

	@Override
	public void start() {
		// The first load always sets the agreement status before fetching instruments.
		loadUI(true);
	}

	/*
	    Share a payment instrument with current user id and reload the UI
	 */
	public void sharePaymentInstrumentWithCurrentUser(PaymentInstrument piToBeShared) {
		// mCurrentUserDirectedId should not be null in the first place.
		if (this.mCurrentUserDirectedId == null) {
			Log.e(TAG, "CurrentUserDirectedId is null. Is start() function called before this method?");
			// Returns without telling the view anything.
			return;
		}
		// The instrument is shared from its owner to the current user within the current
		// household.
		String ownerDirectedId = piToBeShared.getOwnerDirectedId();
		mSharingManager.sharePaymentInstrument(
				ownerDirectedId,
				mCurrentUserDirectedId,
				mHouseholdManager.getHouseholdId(),
				piToBeShared,
				new com.amazon.sharingservice.android.client.callback.Callback() {
					@Override
					public void onTimeOut() {
						mView.onTimeOut();
					}

					@Override
					public void onResult(Response response) {
						Log.i(TAG, "Share payment instrument response received");

						// The view learns the outcome first. On failure it then also receives
						// onFailure.
						mView.onPaymentInfoAdded(response.isSucceeded());

						if (response.isSucceeded()) {
							// Reloads the instruments and users, skipping the agreement step.
							loadUI(false);
						} else {
							Log.e(TAG, "sharePaymentInstrument call failed. Msg: "
									+ response.getErrorMessage()
									+ " Error code: " + response.getErrorCode());
							mView.onFailure(
									"sharePaymentInstrument",
									response.getErrorMessage(),
									Utils.getErrorCodeName(response.getErrorCode()));
						}
					}

					@Override
					public void onError(Exception e) {
						// No error code is available for an exception, so null is passed.
						mView.onFailure("sharePaymentInstrumet", e.toString(), null);
					}
				}
		);
	}

	/**
	 * With forced true, the agreement status is set first. With false, loading goes straight to
	 * payment instruments.
	 */
	private void loadUI(boolean forced) {
		if (forced) {
			setWarmSeatAuth(true);
		} else {
			Log.i(TAG, " Skipping warm seat auth setting");
			onSetWarmSeat();
		}
	}

	private void setWarmSeatAuth(boolean isEnable) {
		// The map is built by SharingUtils from the enable flag, which is true for every call in
		// this class.
		final Map<String, Boolean> status = SharingUtils.prepareWarmSeatEnabled(isEnable);
		// The message is obtained before the asynchronous call and sent only if the agreement
		// status is set successfully.
		final Message finished = mHandler.obtainMessage(MSG_ON_AUTH_WARM_SEAT);
		mHouseholdManager.setAgreementStatus(status, new AgreementStatusSetCallback(finished));
	}

	private void onSetWarmSeat() {
		String houseHoldId = mHouseholdManager.getHouseholdId();
		// With no household id the chain stops, and only a log line is written; the view is not
		// told.
		if (houseHoldId != null) {
			final Message finished = mHandler.obtainMessage(MSG_ON_PAYMENT_INFO_RECEIVED);
			mSharingManager.getActivePaymentInstrumentsForHousehold(houseHoldId, new PaymentInstrumentLoader(finished));
		} else {
			Log.e(TAG, "Unexpected error occurred. Household id is null!");
		}
	}

	/**
	 * Carries the completion message for the agreement step. On failure the message is never sent,
	 * so the instruments are not fetched.
	 */
	private class AgreementStatusSetCallback implements IH2Callback.IH2StatusCallback {
		private Message mFinished;

		public AgreementStatusSetCallback(Message finished) {
			mFinished = finished;
		}

		@Override
		public void onResult(H2Response h2Response) {
			Log.i(TAG, "Message: " + h2Response.getMessage()
					+ " ErrorCode: " + String.valueOf(h2Response.getErrorCode()));
			if (h2Response.succeeded()) {
				Log.i(TAG, " set agreement status done successfully");
				mFinished.sendToTarget();
			} else {
				Log.e(TAG, "setSharingMaps call failed. Message: "
						+ h2Response.getMessage()
						+ " ErrorCode: " + String.valueOf(h2Response.getErrorCode()));
				mView.onFailure("SetSharingMaps", h2Response.getMessage(),
						Utils.getErrorCodeName(h2Response.getErrorCode()));
			}
		}
	}

	/**
	 * Carries the completion message for the instruments step. Timeouts and errors reach the view
	 * directly and stop the chain.
	 */
	private class PaymentInstrumentLoader extends GetActivePaymentInstrumentsCallback {
		private Message mFinished;

		public PaymentInstrumentLoader(Message finished) {
			mFinished = finished;
		}

		@Override
		public void onResult(GetActivePaymentInstrumentsResponse getActivePaymentInstrumentsResponse) {
			if (getActivePaymentInstrumentsResponse.isSucceeded()) {
				Log.i(TAG, "PaymentInstrumentLoader response received");
				// The list is stored before the message is sent, so the handler sees it when the
				// last step runs.
				mPaymentInstrumentList = getActivePaymentInstrumentsResponse.getPaymentInstruments();
				mFinished.sendToTarget();
			} else {
				Log.e(TAG, "Response failed. Msg: " + getActivePaymentInstrumentsResponse.getErrorMessage()
						+ " ErrorCode: " + getActivePaymentInstrumentsResponse.getErrorCode());
				mView.onFailure("GetActivePaymentInstruments",
						getActivePaymentInstrumentsResponse.getErrorMessage(),
						Utils.getErrorCodeName(getActivePaymentInstrumentsResponse.getErrorCode()));
			}
		}

		@Override
		public void onTimeOut() {
			mView.onTimeOut();
		}

		@Override
		public void onError(Exception e) {
			mView.onFailure("GetActivePaymentInstruments", e.toString(), null);
		}
	}
}
