package com.amazon.tahoe.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.amazon.tahoe.service.aidl.IFreeTimeService;
import com.amazon.tahoe.service.models.FreeTimeResponse;
import com.amazon.tahoe.service.models.IFreeTimeCallback;

/**
 * This base class acts as interface for helper classes that perform requests against the underlying
 * FreeTime service.
 *
 * @param <CB>
 * The callback used by specific FreeTimeService methods for IPC.
 * @param <RESPONSE>
 * The type of the response object that will be used to store a service result. Must subclass
 * FreeTimeResponse.
 */
public abstract class AbstractServiceCallHelper<CB, RESPONSE extends FreeTimeResponse> {
    /**
     * A private callback variable which will be used to return the results of a call to the calling
     * components.
     */
    private final IFreeTimeCallback<RESPONSE> mCallback;

    /*
     * The member variable below is declared as package visible.  It should be treated as OWNED
     * by ConnectionManager.
     */
    final Looper mCallerLooper = Looper.getMainLooper();

    /**
     * Set by linkDeathRecipient and used to unlink once a result is delivered.
     */
    private IBinder.DeathRecipient mDeathRecipient;

    private IFreeTimeService mService;

    /**
     * Constructor function, used by subclasses to set the callback variable that will be used to
     * return the results.
     *
     * @param callback
     * This is a reference to an object that will receive the response from this object.
     */
    public AbstractServiceCallHelper(final IFreeTimeCallback<RESPONSE> callback) {
        mCallback = callback;
    }

    /**
     * Return the appropriate callback object to be used for IPC.
     *
     * @return
     * An object of type <code>CB</code> that will be used as the callback for IPC.
     */
    public abstract CB getIPCCallback();

    /**
     * Return the response used to notify the caller that the service has died.
     *
     * @return
     * A FreeTimeResponse of type <code>RESPONSE</code> that will be used to notify caller
     * that service has died.
     */
    public abstract RESPONSE getDeathResponse();

    /**
     * Perform the actual IPC request to the FreeTime service. Implementation of this method is
     * specific to each call helper subclass.
     *
     * @param service
     * An interface to the FreeTime service as defined in IFreeTimeService.aidl.
     *
     * @param callback
     * This is the IPC callback that will handle the response from FreeTime service.
     *
     * @throws RemoteException
     * In the event that there is an IPC issue.
     */
    public abstract void performServiceCall(IFreeTimeService service, CB callback)
            throws RemoteException;

    /**
     * Perform the callback with the result, relaying it unchanged to the caller.
     *
     * @param result The object containing the result from the IPC call.
     */
    public final void performCallback(final RESPONSE result) {
        // Runs on the calling thread with no null check on mCallback; postOnMainThread is the path
        // that guards it and moves delivery to the looper.
        mCallback.onResult(result);
    }

    /**
     * Unlink the death recipient and relay the result to the caller on the caller's looper.
     *
     * @param result The object containing the result from IPC call.
     */
    public final void postOnMainThread(final RESPONSE result) {
        if (mCallback != null) {
            // Normal results and binderDied both pass through here, so unlinking first keeps a
            // later service death from sending a second, death response.
            if (mService != null && mDeathRecipient != null) {
                mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            }
            // Without a caller looper perform the callback directly, otherwise post it there.
            if (mCallerLooper == null) {
                performCallback(result);
            } else {
                // A fresh Handler per result, so the callback runs later on the looper thread,
                // never before this method returns.
                final Handler h = new Handler(mCallerLooper);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        performCallback(result);
                    }
                });
            }
        }
    }

    /**
     * Link a death recipient to the remote service's Binder. This is used to handle scenario where
     * service terminates in the middle of a request call and therefore caller can be notified of
     * such scenario.
     *
     * @param service  Service that this call will connect to.
     * @throws RemoteException
     */
    public final void linkDeathRecipient(final IFreeTimeService service) throws RemoteException {
        // With no service or no callback nothing is linked and earlier state is left as it was.
        if (service != null && mCallback != null) {
            // The death path has no service result, so subclasses must return a complete response
            // from getDeathResponse.
            mDeathRecipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    postOnMainThread(getDeathResponse());
                }
            };
            // linkToDeath throws RemoteException if the binder is already dead; the caller then
            // skips performServiceCall. The service is kept only once linked, so that
            // postOnMainThread unlinks no link that failed.
            service.asBinder().linkToDeath(mDeathRecipient, 0);
            mService = service;
        }
    }
}
