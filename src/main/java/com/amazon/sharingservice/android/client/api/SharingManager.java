package com.amazon.sharingservice.android.client.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.sharingservice.android.client.callback.Callback;
import com.amazon.sharingservice.android.client.callback.CheckDeviceEnabledForSharingCallback;
import com.amazon.sharingservice.android.client.callback.CheckPaymentInstrumentsEligibleForVideoSharingCallback;
import com.amazon.sharingservice.android.client.callback.GetActivePaymentInstrumentsCallback;
import com.amazon.sharingservice.android.client.callback.GetContentCountsCallback;
import com.amazon.sharingservice.android.client.callback.GetDevicesForCustomerCallback;
import com.amazon.sharingservice.android.client.callback.GetSharingMapsCallback;
import com.amazon.sharingservice.android.client.callback.SetOneClickPaymentInstrumentForHouseholdCallback;
import com.amazon.sharingservice.android.client.callback.behavior.Terminable;
import com.amazon.sharingservice.android.client.callback.behavior.TimeOutAble;
import com.amazon.sharingservice.android.client.config.InternalTimeOutConfig;
import com.amazon.sharingservice.android.client.config.TimeOutConfig;
import com.amazon.sharingservice.android.client.core.lib.aidl.ISharingServiceAndroidProxy;
import com.amazon.sharingservice.android.client.core.lib.model.Device;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.ResourcesGatingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides access to SharingServiceAndroid
 */

public class SharingManager {
    private Context mContext;
    private static final String TAG = "SharingServiceAndroid";
    private ISharingServiceAndroidProxy mService;
    private ClientProxyServiceConnection mConnection;
    private InternalTimeOutConfig mConfig;
    private AtomicBoolean mServiceConnected;
    private ExecutorService mExecutor;

    /**
     * Receives bind results on the app's main thread. The latch lets the pool thread in
     * createConnectionAndBindService wait for the first connection.
     */
    private class ClientProxyServiceConnection implements ServiceConnection {
        private CountDownLatch mCountDownLatch;

        public ClientProxyServiceConnection(CountDownLatch countDownLatch) {
            this.mCountDownLatch = countDownLatch;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // mService is assigned before the flag and countDown, so a thread released from await
            // sees the proxy. The latch gives the happens-before ordering for this non-volatile
            // field.
            mService = ISharingServiceAndroidProxy.Stub.asInterface(iBinder);
            mServiceConnected.set(true);
            // Android calls this again after a crashed service comes back. countDown on a latch
            // already at zero does nothing.
            mCountDownLatch.countDown();

            Log.i(TAG, "service connected.");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this when the hosting process dies, not on unbindService. Clearing the
            // flag makes the next callService bind again.
            mServiceConnected.set(false);
            mService = null;
            Log.i(TAG, "service disconnected");

        }
    }

    /**
     * Each instance binds and unbinds on the context it is given.
     */
    public SharingManager(Context context) {
        mContext = context;
        mServiceConnected = new AtomicBoolean(false);
        mConfig = InternalTimeOutConfig.defaultConfig();
        // A cached pool is needed because callService holds one thread while it waits on a second.
        // A small fixed pool could run out of threads and block forever.
        mExecutor = Executors.newCachedThreadPool();

        Log.i(TAG, "SharingManager initialized for " + context.getPackageName());
    }

    /**
     * Returns the TimeOutConfig of this SharingManager.
     *
     * @return the TimeOutConfig.
     */
    public TimeOutConfig getTimeOutConfig() {
        // Returns the live config, so setTimeOut on it applies to every call started afterwards,
        // for both the bind wait and the call wait.
        return mConfig;
    }

    /**
     * Gets the SharingMaps for the Customer associated with the given directedId.
     *
     * @param directedId the DirectedId of the Customer to get the SharingMaps for.
     * @param callback   the callback. The data is wrapped in {@code AidlListResult<SharingMap>} which holds the
     *                   status and the list of <> SharingMaps> once it returns.
     */
    public void getSharingMaps(final String directedId, final GetSharingMapsCallback callback) {
        // The callback serves as both timeout observer and error sink, so each callback type must
        // implement TimeOutAble and Terminable. A RemoteException is logged inside the runnable and
        // passed to the callback's onError.
        callService(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.getSharingMaps(directedId, callback);
                } catch (RemoteException re) {
                    Log.e(TAG, "getSharingMaps", re);
                    callback.onError(re);
                }
            }
        }, callback, callback);
    }

    /**
     * Creates, updates or deletes sharing maps for the given list of sharing maps.
     * Service replaces existing version of the sharing map with the one provided and if it already exists.
     *
     * @param householdId the id of the household the SharingMaps belong to.
     * @param sharingMaps the updated list of SharingMaps for which to create, update and delete the sharing maps.
     * @param callback    the callback.
     */
    public void setSharingMaps(final String householdId, final List<SharingMap> sharingMaps, final Callback callback) {
        callService(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.setSharingMaps(householdId, sharingMaps, callback);
                } catch (RemoteException re) {
                    Log.e(TAG, "setSharingMaps", re);
                    callback.onError(re);
                }
            }
        }, callback, callback);
    }

    /**
     * Shares the given PaymentInstrument with the Customer represented by the receiverDirectedId, will also
     * let the receiverDirectedId customer use this pi for video purchases.
     *
     * @param ownerDirectedId    the directedId of the owner of the PaymentInstrument that is meant to be shared.
     * @param receiverDirectedId the directedId of the Customer with which the PI is being shared with.
     * @param householdId        the id of the household.
     * @param paymentInstrument  the PaymentInstrument meant to be shared with Customer represented by receiverDirectedId.
     * @param callback           the callback. void.
     */
    public synchronized void sharePaymentInstrument(final String ownerDirectedId, final String receiverDirectedId, final String householdId,
                                                    final PaymentInstrument paymentInstrument, final Callback callback) {
        // synchronized covers only handing the task to the executor. The remote call runs later on
        // a pool thread, so it is not serialized with other calls.
        callService(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.sharePaymentInstrument(ownerDirectedId, receiverDirectedId, householdId, paymentInstrument, callback);
                } catch (RemoteException re) {
                    Log.e(TAG, "sharePaymentInstrument", re);
                    callback.onError(re);
                }
            }
        }, callback, callback);
    }

    /**
     * Returns the list of active PaymentInstruments for given household id
     *
     * @param householdId The householdId to get all PaymentInstruments for
     * @param callback    the callback. The data is wrapped in {@code AidlListResult<PaymentInstrument>} which holds the
     *                    status and the list of <> PaymentInstruments> of the household once it returns.
     */
    public void getActivePaymentInstrumentsForHousehold(final String householdId, final GetActivePaymentInstrumentsCallback callback) {
        callService(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.getActivePaymentInstrumentsForHousehold(householdId, callback);
                } catch (RemoteException re) {
                    Log.e(TAG, "getActivePaymentInstrumentsForHousehold", re);
                    callback.onError(re);
                }
            }
        }, callback, callback);
    }

    /**
     * Returns the list of devices owned by the customer represented by the directedId and the eligibility of those
     * devices to display shared contents.
     *
     * @param directedId the DirectedId of the Customer to get the devices for.
     * @param callback   the callback. The data is wrapped in {@code AidlListResult<Device>} which holds the
     *                   status and the list of <> devices> of the customer once it returns.
     */
    public void getDevicesForCustomer(final String directedId, final GetDevicesForCustomerCallback callback) {
        callService(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.getDevicesForCustomer(directedId, callback);
                } catch (RemoteException re) {
                    Log.e(TAG, "getDevicesForCustomer", re);
                    callback.onError(re);
                }
            }
        }, callback, callback);
    }

    /**
     * Tells the server which the given list of devices should be eligible for displaying shared contents.
     *
     * @param ownerDirectedId  the directedId of the owner of the devices.
     * @param devices          the list of devices from which the ones eligible will display shared contents.
     * @param callback         the callback.
     */
    public void setDevicesToDisplaySharedContent(final String ownerDirectedId, final List<Device> devices, final Callback callback) {
        callService(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.setDevicesToDisplaySharedContent(ownerDirectedId, devices, callback);
                } catch (RemoteException re) {
                    Log.e(TAG, "setDevicesToDisplaySharedContent", re);
                    callback.onError(re);
                }
            }
        }, callback, callback);
    }


    /**
     * Returns the counts of the all types of match-able content categories, for the given customer.
     *
     * @param directedId the DirectedId of the Customer to get the counts for.
     * @param callback   the callback.
     */
    public void getContentCountsForCustomer(final String directedId, final GetContentCountsCallback callback) {
        callService(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.getContentCountsForCustomer(directedId, callback);
                } catch (RemoteException re) {
                    Log.e(TAG, "getContentCountsForCustomer", re);
                    callback.onError(re);
                }
            }
        }, callback, callback);
    }

    public void setGatedResources(final String ownerDirectedId, final String householdId, final List<ResourcesGatingMap> resourcesGatingMaps, final Callback callback) {
        callService(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.setGatedResources(ownerDirectedId, householdId, resourcesGatingMaps, callback);
                } catch (RemoteException re) {
                    Log.e(TAG, "setGatedResources", re);
                    callback.onError(re);
                }
            }
        }, callback, callback);
    }

    public void checkDeviceEnabledForSharing(final CheckDeviceEnabledForSharingCallback callback) {
        callService(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.checkDeviceEnabledForSharing(callback);
                } catch (RemoteException re) {
                    Log.e(TAG, "checkDeviceEnabledForSharing", re);
                    callback.onError(re);
                }
            }
        }, callback, callback);
    }


    public void checkPaymentInstrumentsEligibleForVideoSharing(final String householdId, final CheckPaymentInstrumentsEligibleForVideoSharingCallback callback) {
        callService(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.checkPaymentInstrumentsEligibleForVideoSharing(householdId, callback);
                } catch (RemoteException re) {
                    Log.e(TAG, "checkPaymentInstrumentsEligibleForVideoSharing", re);
                    callback.onError(re);
                }
            }
        }, callback, callback);
    }

    public void setOneClickPaymentInstrumentForHousehold(final String householdId, final String paymentInstrumentId, final SetOneClickPaymentInstrumentForHouseholdCallback callback) {
        callService(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.setOneClickPaymentInstrumentForHousehold(householdId, paymentInstrumentId, callback);
                } catch (RemoteException re) {
                    Log.e(TAG, "setOneClickPaymentInstrumentForHousehold", re);
                    callback.onError(re);
                }
            }
        }, callback, callback);
    }
    /**
     * Closes this connection meaning that the underlying service will now be unbound.
     * {@link #callService(Runnable, com.amazon.sharingservice.android.client.callback.behavior.TimeOutAble, com.amazon.sharingservice.android.client.callback.behavior.Terminable)} method would automatically
     * reconnect service after this call when any API is called.
     */
    public void closeConnection() {
        // Unbinds any binding made, also one whose service died or did not connect in time.
        // mService stays set, and the cleared flag makes callService bind again. Android does not
        // deliver onServiceDisconnected for an unbind, so the flag is cleared here.
        if (mConnection != null) {
            mContext.unbindService(mConnection);
            mConnection = null;
            mServiceConnected.set(false);
        }
        Log.i(TAG, "connection closed");
    }

    /**
     * Returns at once; all work and all callback outcomes happen on pool threads. The worst-case
     * wait is the bind wait plus the call wait, each one timeout limit. With the default 10 s,
     * that is up to 20 s before onTimeOut.
     */
    private void callService(final Runnable serviceCallRunnable, final TimeOutAble timeOutObserver, final Terminable terminable) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConfig == null) {
                        mConfig = InternalTimeOutConfig.defaultConfig();
                    }

                    // Reconnect to service if we need to. One pool thread binds at a time, so a
                    // call that waited here uses the connection the earlier one made.
                    synchronized (mServiceConnected) {
                        if (!mServiceConnected.get() || mService == null) {
                            // Binding waits on a latch released by a main-thread callback, so it
                            // has to run on this pool thread. Waiting on the main thread would
                            // block the very callback that releases the latch.
                            createConnectionAndBindService();
                        }
                    }

                    Log.i(TAG, "Service connected. Executing service call..");
                    // The call runs on a second pool thread so that get can bound its duration. On
                    // timeout the task is not cancelled, so the remote call may still finish and
                    // invoke the callback after onTimeOut.
                    mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            serviceCallRunnable.run();
                        }
                    }).get(mConfig.getTimeOutLimit(), mConfig.getTimeUnit());

                    Log.i(TAG, "service call finished");

                } catch (InterruptedException ie) {
                    Log.e(TAG, "IPC call thread interrupted", ie);
                    terminable.onError(ie);

                } catch (ExecutionException ee) {
                    Log.e(TAG, "IPC call thread execution error", ee);
                    terminable.onError(ee);

                } catch (TimeoutException toe) {
                    Log.e(TAG, "IPC call thread execution reached timeout limit", toe);
                    timeOutObserver.onTimeOut();
                }
            }
        });
    }

    private void createConnectionAndBindService() throws InterruptedException {
        Log.i(TAG, "Service not connected. Reconnecting to service..");

        // service not connected, so release any earlier binding and call bindService to get
        // connected
        closeConnection();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        mConnection = new ClientProxyServiceConnection(countDownLatch);
        // The explicit component is required because Android 5.0 and later reject implicit intents
        // in bindService with an IllegalArgumentException. The package and class name must match
        // the proxy service's manifest entry.
        Intent intent = new Intent("com.amazon.sharingservice.android.client.proxy.BIND_SERVICE");
        intent.setComponent(new ComponentName("com.amazon.sharingservice.android.client.proxy", "com.amazon.sharingservice.android.client.proxy.core.ClientProxyService"));
        // BIND_AUTO_CREATE starts the service if it is not running. If bindService returns false,
        // onServiceConnected never arrives and the latch waits out the full limit.
        boolean result = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // If the latch times out, this method still returns normally. The following call then runs
        // with mService still null, and its exception reaches terminable.onError as an
        // ExecutionException.
        Log.i(TAG, "Waiting to get connected..");
        // wait timeOutConfig.getTimeOutLimit() until service gets connected
        countDownLatch.await(mConfig.getTimeOutLimit(), mConfig.getTimeUnit());

        // result says only whether bindService accepted the request, not whether the connection
        // arrived within the wait.
        Log.i(TAG, "Binding service succeeded:" + result);
    }
}
