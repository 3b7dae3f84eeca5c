package com.amazon.alta.h2contracts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.IH2ClientService;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.NotifyFuture;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Supports calling the service via RPC.
 * Contains all the business logic for connecting/disconnecting from the RPC service.
 * Handles all the service connections internally.
 *
 * Note: This class is not meant to be used outside of H2Contracts.
 *
 * Developers using h2contracts will just need to create and initialize
 * the appropriate API wrapper interface and the
 * {@link #ensureAndCallService(AbstractServiceCallHelper)}
 * method will automatically ensure the connection.
 */
public final class ConnectionManager {
    static final String TAG = Utils.getTag(ConnectionManager.class);
    /**
     * Created lazily, one per process. Later getInstance calls ignore their context and keep the
     * first one.
     */
    private static ConnectionManager mInstance;
    private final Context mAppContext;
    IH2ClientService mService;
    private ServiceConnection mServiceConnection;

    private ConnectionManager(final Context context) {
        // The application context is held so that this process-wide instance does not keep an
        // Activity alive.
        mAppContext = context.getApplicationContext();
    }

    /**
     * Singleton getter that initializes an instance of the ConnectionManager.
     *
     * @param context App context for the current application
     * @return Instance of the initialized connection manager.
     */
    public static ConnectionManager getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new ConnectionManager(context);
        }
        return mInstance;
    }

    /**
     * This method ensures that the service connection has been made before returning.
     * Should only be called on background threads while service connection is uninitialized,
     * as this is a synchronous operation!!
     *
     * @return true if the connection has been established, or a connection established previously.
     */
    public synchronized boolean ensureConnection() {
        // onServiceConnected is delivered on the main thread. Waiting for it there would block the
        // very thread that must complete the future.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new RuntimeException("Cannot call ensureConnection on Main thread.");
        } else if (mService == null) {
            // Completed with true by onServiceConnected once the binder arrives.
            final NotifyFuture<Boolean> future = new NotifyFuture<>();
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(final ComponentName name, final IBinder service) {
                    mService = IH2ClientService.Stub.asInterface(service);
                    future.notify(true);
                }

                /**
                 * onServiceDisconnected is only invoked when the
                 * connection is lost without unbinding,
                 * for example if the service process dies.
                 */
                @Override
                public void onServiceDisconnected(final ComponentName name) {
                    // closeConnection clears mService, so the next ensureConnection binds again.
                    closeConnection();
                }
            };
            final Intent intent = new Intent(IH2ClientService.class.getName());
            // An explicit component makes the bind go to this one service package only.
            intent.setComponent(
                    new ComponentName(
                            "com.amazon.alta.h2clientservice",
                            "com.amazon.alta.h2clientservice.H2ClientService"));
            // BIND_AUTO_CREATE starts the service if it is not already running.
            final boolean bindResult = mAppContext.bindService(
                    intent,
                    mServiceConnection,
                    Context.BIND_AUTO_CREATE);

            if (bindResult) {
                // Waits for the connection callback before returning to the caller.
                return future.get();
            } else {
                Log.e(TAG, "Failed to bind to service.");
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Unbinds the service connection that was created ensureConnection
     */
    public void closeConnection() {
        // Unbinds only once. Later calls do nothing until ensureConnection binds again.
        if (mServiceConnection != null) {
            mAppContext.unbindService(mServiceConnection);
            mServiceConnection = null;
            mService = null;
        }
    }

    /**
     * This method is called from the API wrapper services
     *
     * @param helper The wrapper for the given API service.
     * @param <CB>   The IPC callback type.
     * @param <RSP>  The response type to return to the client
     */
    public <CB, RSP extends H2Response> void ensureAndCallService(
            final AbstractServiceCallHelper<CB, RSP> helper) {
        // A RemoteException from linking or calling is logged, and the helper's death response is
        // posted to the client in place of the result that cannot come.
        try {
            // If service is already connected, call through now.
            if (mService != null) {
                // Link before the call so that a service death during the call still yields a
                // death response.
                helper.linkDeathRecipient(mService);
                helper.performServiceCall(mService, helper.getIPCCallback());

            // If on main looper, spin up a background thread.
            } else if (Looper.getMainLooper().equals(helper.mCallerLooper)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // mService is read once, as a disconnect on the main thread may clear it.
                        // If binding fails or the service is gone, no call is made and the client
                        // gets the death response.
                        final IH2ClientService service = ensureConnection() ? mService : null;
                        if (service != null) {
                            try {
                                helper.linkDeathRecipient(service);
                                helper.performServiceCall(service, helper.getIPCCallback());
                            } catch (RemoteException e) {
                                Log.e(TAG, "RemoteException occurred when calling service through "
                                        + "IPC on background thread.");
                                helper.postOnMainThread(helper.getDeathResponse());
                            }
                        } else {
                            helper.postOnMainThread(helper.getDeathResponse());
                        }
                    }
                }).start();

            // if we're already on background thread, just make the call on the calling thread.
            } else if (ensureConnection()) {
                helper.linkDeathRecipient(mService);
                helper.performServiceCall(mService, helper.getIPCCallback());
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred when trying to call service through IPC.");
            helper.postOnMainThread(helper.getDeathResponse());
        }
    }

}
