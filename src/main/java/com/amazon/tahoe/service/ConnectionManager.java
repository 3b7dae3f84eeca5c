package com.amazon.tahoe.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tahoe.service.aidl.IFreeTimeService;
import com.amazon.tahoe.service.models.FreeTimeResponse;
import com.amazon.alta.h2shared.utils.NotifyFuture;
import com.amazon.tahoe.service.utils.Utils;

/**
 * This class is used to manage the service connection to FreeTimeService.
 * When the client wants to make a call, it can do so only by invoking the
 * right machinery in this class.
 */
public final class ConnectionManager {
    static final String TAG = Utils.getTag(ConnectionManager.class);

    private static ConnectionManager mInstance = null;
    private final Context mAppContext;
    private ServiceConnection mServiceConnection;
    /**
     * Package-visible; set in onServiceConnected and cleared only by closeConnection.
     */
    IFreeTimeService mService;

    private ConnectionManager(Context context) {
        // Only the application context is kept, because this singleton lives for the whole
        // process.
        mAppContext = context.getApplicationContext();
    }

    public static ConnectionManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConnectionManager(context);
        }
        return mInstance;
    }

    /**
     * Ensures that the service is connected and that the FreeTimeService
     * object is available for the caller to make a call to. Blocks until
     * the connection is established.
     *
     * @return true if connection successfully established, false if it was not
     *
     * throws RuntimeException Cannot call ensureConnection on main thread
     */
    public final synchronized boolean ensureConnection() {
        // Connection callbacks arrive on the main thread, so blocking there in future.get() would
        // never return.
        if (Looper.getMainLooper().equals(Looper.myLooper()))
            throw new RuntimeException("Cannot call ensureConnection on Main thread.");
        // Not connected yet.
        if (mService == null) {
            final NotifyFuture<Boolean> future = new NotifyFuture<>();
            mServiceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Save the service and notify the waiting future.
                    mService = IFreeTimeService.Stub.asInterface(service);

                    future.notify(true);
                }

                public void onServiceDisconnected(ComponentName name) {
                    // A disconnect unbinds and clears mService, so the next call binds again from
                    // scratch.
                    closeConnection();
                }
            };

            // Attempt to connect.
            final Intent intent = new Intent("com.amazon.tahoe.action.FreeTimeService");
            intent.setComponent(new ComponentName(
                    "com.amazon.tahoe", "com.amazon.tahoe.service.FreeTimeService"));
            // BIND_AUTO_CREATE creates the service if it is not running.
            if (mAppContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                // Block until the service connection reports back.
                return future.get();
            } else {
                Log.e(TAG, "Failed to bind to service.");
                // Nothing was bound; false makes callers skip the service call entirely.
                return false;
            }
        }
        // Already connected: returns at once without blocking.
        return true;
    }


    /**
     * Close the service connection encapsulated by this class. If connection
     * is not currently open, this will not do anything.
     */
    public final void closeConnection() {
        // Safe to repeat, since a second call finds the connection null and does nothing.
        if (mServiceConnection != null) {
            mAppContext.unbindService(mServiceConnection);
            mServiceConnection = null;
            mService = null;
        }
    }

    /**
     * Ensure that a connection is established before performing the IPC call.
     * If the caller looper of the helper is the main looper, this will kick a
     * background thread to do this, otherwise this will run in the same thread
     * that the caller is running this from. The expectation is that handling of
     * the service result is done in the callback invoked in AbstractServiceCallHelper.
     *
     * @param helper
     * A reference to the object with request parameters and callback to be associated with call.
     *
     * @param <CB>
     * The callback object for the IPC for this particular method call.
     *
     * @param <RESPONSE>
     * The type of the response object that will be used to store a service result. Must subclass
     * FreeTimeResponse.
     *
     */
    public final <CB, RESPONSE extends FreeTimeResponse> void ensureAndCallService(
            final AbstractServiceCallHelper<CB, RESPONSE> helper) {
        try {
            // When already connected, the death recipient is linked and the call made on the
            // caller's thread.
            if (mService != null) {
                helper.linkDeathRecipient(mService);
                helper.performServiceCall(mService, helper.getIPCCallback());
            } else {
                // helper.mCallerLooper is final and set to the main looper, so a missing
                // connection always takes this background-thread branch.
                if (Looper.getMainLooper().equals(helper.mCallerLooper)) {
                    // If the caller is from the UI thread, spawn a thread to handle the
                    // asynchronous call.
                    final Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // If connecting fails, or a disconnect has cleared mService, no call
                            // is made and the helper's callback gets getDeathResponse.
                            final IFreeTimeService service = ensureConnection() ? mService : null;
                            if (service != null) {
                                try {
                                    // Linking before the call lets a death mid-request still reach
                                    // the callback as getDeathResponse.
                                    helper.linkDeathRecipient(service);
                                    helper.performServiceCall(service, helper
                                            .getIPCCallback());
                                } catch (RemoteException ex) {
                                    // Caught here because the outer try does not cover code
                                    // running on the new thread.
                                    Log.e(TAG,
                                            "RemoteException occurred when calling service through IPC on background thread.");
                                    helper.postOnMainThread(helper.getDeathResponse());
                                }
                            } else {
                                helper.postOnMainThread(helper.getDeathResponse());
                            }
                        }
                    });
                    t.start();
                } else {
                    // Otherwise handle this on the same thread.
                    if (ensureConnection()) {
                        helper.linkDeathRecipient(mService);
                        helper.performServiceCall(mService, helper.getIPCCallback());
                    }
                }
            }
        } catch (RemoteException ex) {
            // On this path the caller receives getDeathResponse in place of a result.
            Log.e(TAG, "RemoteException occurred when trying to call service through IPC.");
            helper.postOnMainThread(helper.getDeathResponse());
        }
    }
}
