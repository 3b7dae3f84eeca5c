package com.amazon.alta.h2contracts;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.amazon.alta.h2shared.aidl.IH2ClientService;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.IH2Callback;

/**
 * This class helps simplify invocation of the H2Service from a client.
 */
public abstract class AbstractServiceCallHelper<CB, RSP extends H2Response> {
    /**
     * Results are delivered through this looper. It is the main looper, so client callbacks run on
     * the main thread. ConnectionManager compares it with the main looper to decide whether to
     * connect on a new thread.
     */
    final Looper mCallerLooper = Looper.getMainLooper();
    private final IH2Callback<RSP> mCallback;
    private IBinder.DeathRecipient mDeathRecipient;
    private IH2ClientService mService;

    public AbstractServiceCallHelper(IH2Callback<RSP> callback) {
        mCallback = callback;
    }

    /**
     * This method needs to return an AIDL callback instance.
     * This is the callback parameter that will be passed through into {@link #performServiceCall}
     */
    public abstract CB getIPCCallback();

    /**
     * Invokes the appropriate method on the IPC service, using the given argument and callback
     * @param service The service to invoke a method on
     * @param callback The ipc callback to handle the plumbing of processing the async response
     * @throws RemoteException
     */
    public abstract void performServiceCall(IH2ClientService service, CB callback) throws RemoteException;

    /**
     * This method needs to return a instance of H2Response or subclass,
     * that will be posted back to the caller in the event of death of the remote IPC service,
     * before the callback was invoked.
     */
    public abstract RSP getDeathResponse();

    /**
     * This method needs to be called by the IPC callback handler to process the response once it
     * has been created
     * @param response to post back on main thread.
     */
    public final void postOnMainThread(final RSP response) {
        if (mCallback != null) {
            // Unlink first so that a service death after a real response does not also post the
            // death response.
            if (mService != null && mDeathRecipient != null) {
                mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            }

            // With no looper, the callback runs on the current thread, which is usually a binder
            // thread.
            if (mCallerLooper == null) {
                performCallback(response);
            } else {
                Handler handler = new Handler(mCallerLooper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        performCallback(response);
                    }
                });
            }
        }
    }

    /**
     * Helper method for subclasses to use to perform the actual callback invocation
     */
    public final void performCallback(final RSP response) {
        // Throws NullPointerException if the helper was built with a null callback.
        // postOnMainThread checks for this, but direct callers must check too.
        mCallback.onResult(response);
    }

    /**
     * Links to DeathRecipient so that if the service process dies,
     * we still call back the originating caller.
     *
     * @param service The service to link
     * @throws RemoteException
     */
    public final void linkDeathRecipient(final IH2ClientService service) throws RemoteException {
        // Does nothing when the service or the callback is null, and then no death response is
        // posted. Each call replaces the stored link, so only the most recent one is unlinked.
        if (service != null && mCallback != null) {
            mDeathRecipient =
                    new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            // Runs on a binder thread; postOnMainThread moves delivery to the
                            // caller looper.
                            postOnMainThread(getDeathResponse());
                        }
                    };
            service.asBinder().linkToDeath(mDeathRecipient, 0);
            // Kept only once linked, so that postOnMainThread unlinks no link that failed.
            mService = service;
        }
    }

}
