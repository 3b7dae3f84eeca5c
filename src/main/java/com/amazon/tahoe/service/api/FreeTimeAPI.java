package com.amazon.tahoe.service.api;

import android.content.Context;
import android.os.RemoteException;

import com.amazon.tahoe.service.AbstractServiceCallHelper;
import com.amazon.tahoe.service.ConnectionManager;
import com.amazon.tahoe.service.aidl.IFreeTimeService;
import com.amazon.tahoe.service.aidl.getsubscriptionplandetails.IPlanDetailsIPCCallback;
import com.amazon.tahoe.service.aidl.getsubscriptionplandetails.PlanDetailsResponse;
import com.amazon.tahoe.service.models.FreeTimeResponse;
import com.amazon.tahoe.service.models.IFreeTimeCallback;
import com.amazon.tahoe.service.utils.Utils;

/**
 * API for communicating with the FreeTime service.
 *
 * <p>Each call is wrapped into an AbstractServiceCallHelper and passed to ConnectionManager.ensureAndCallService().
 * The helper supplies the response used when the service dies, creates the AIDL callback, and performs the call;
 * IPC results are posted back to the caller's callback on the main thread.
 */
public class FreeTimeAPI {

    static final String TAG = Utils.getTag(FreeTimeAPI.class);

    private final ConnectionManager mConnectionManager;

    public FreeTimeAPI(final Context context) {
        // Keeps the application context rather than the caller's, which may be shorter-lived.
        Context appContext = context.getApplicationContext();
        mConnectionManager = ConnectionManager.getInstance(appContext);
    }

    /**
     * Retrieves the subscription plan details (plan title, enabled state) for the given directed id.
     * */
    public final void getSubscriptionPlanDetails(final String directedId, final IFreeTimeCallback.IPlanDetailsCallback planDetailsCallback) {
        mConnectionManager.ensureAndCallService(new AbstractServiceCallHelper(planDetailsCallback) {

            @Override
            public final FreeTimeResponse getDeathResponse() {
                // Failure result with success false. Its message reads, for example,
                // "tahoe.FreeTimeAPI has died in getSubscriptionPlanDetails".
                return new PlanDetailsResponse(false, TAG + " has died in getSubscriptionPlanDetails");
            }

            @Override
            public final Object getIPCCallback() {
                // A new stub per call ties each result to this request's planDetailsCallback.
                // onResult can run on a binder thread, so the result is posted to the main thread.
                return new IPlanDetailsIPCCallback.Stub() {
                    @Override
                    public final void onResult(PlanDetailsResponse response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public final void performServiceCall(IFreeTimeService service, Object callback) throws RemoteException {
                // The cast requires the object produced by getIPCCallback.
                service.getSubscriptionPlanDetails(directedId, (IPlanDetailsIPCCallback) callback);
            }
        });
    }
}
