/*
 * Exercises SharingManager against ClientProxyService, which Robolectric's shadow application
 * returns when the service's action and component are bound. Each test registers a binder through
 * bind and makes manager calls. Their callbacks put a response, the time-out marker or an
 * exception into the shared mResults queue, and next reads them back in order. remote forces calls
 * through parcels, and Bindings counts binds on a wrapped context. setUp makes bindService connect
 * synchronously unless a test turns that off.
 */
package com.amazon.sharingservice.android.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.sharingservice.android.client.callback.Callback;
import com.amazon.sharingservice.android.client.callback.GetDevicesForCustomerCallback;
import com.amazon.sharingservice.android.client.callback.GetSharingMapsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetSharingMapsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.CheckPaymentInstrumentsEligibleForVideoSharingResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetDevicesForCustomerResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetSharingMapsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;
import com.amazon.sharingservice.android.client.core.lib.model.ContentType;
import com.amazon.sharingservice.android.client.core.lib.model.Device;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingStatus;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SharingManager against the sharing service stand-in, bound as the app binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingManagerTest {
    private static final String OWNER = "amzn1.account.OWNER";
    private static final String PARTNER = "amzn1.account.PARTNER";
    /**
     * onTimeOut queues this marker, and the tests compare results to it with assertEquals.
     */
    private static final String TIME_OUT = "timeOut";

    /**
     * Callbacks may arrive on other threads, so a blocking queue lets next wait for each result in
     * arrival order.
     */
    private final BlockingQueue<Object> mResults = new LinkedBlockingQueue<Object>();
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // With direct connection, onServiceConnected runs inside bindService without the main
        // looper being idled.
        shadowOf(mApp).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    @Test
    public void sharingMapsAndDevicesCrossTheParcels() throws Exception {
        // Wrapping the service with remote makes maps and devices go through writeToParcel and
        // createFromParcel, which is what this test checks.
        bind(remote(new ClientProxyService(mApp)));
        final SharingManager manager = new SharingManager(mApp);
        final SharingMap map = new SharingMap();
        map.setContributorId(OWNER);
        map.setReceiverId(PARTNER);
        map.getContentSharingMap().put(ContentType.APP_AND_GAME, SharingStatus.SHARE);
        map.getContentSharingMap().put(ContentType.EBOOK, SharingStatus.NOT_SHARE);
        manager.setSharingMaps("household-1", Collections.singletonList(map), new ResponseResult());
        assertTrue(((Response) next()).isSucceeded());
        manager.getSharingMaps(OWNER, new MapsResult());
        final SharingMap stored = ((GetSharingMapsResponse) next()).getSharingMaps().get(0);
        assertEquals(PARTNER, stored.getReceiverId());
        // Comparing the whole content map shows that both content types and their statuses
        // survived the parcel round trip.
        assertEquals(map.getContentSharingMap(), stored.getContentSharingMap());

        manager.getDevicesForCustomer(OWNER, new DevicesResult());
        final List<Device> devices = ((GetDevicesForCustomerResponse) next()).getDevices();
        // Index 1 depends on the order in which the service lists the owner's devices; the flag
        // starts as false.
        assertEquals("Alex's e-reader", devices.get(1).getDeviceName());
        assertFalse(devices.get(1).displaysSharedContent());
        // The flag is flipped only on the local copy and the whole list is sent back; the next
        // read shows whether the service stored it.
        devices.get(1).setDisplaySharedContent(true);
        manager.setDevicesToDisplaySharedContent(OWNER, devices, new ResponseResult());
        assertTrue(((Response) next()).isSucceeded());
        manager.getDevicesForCustomer(OWNER, new DevicesResult());
        final Device saved = ((GetDevicesForCustomerResponse) next()).getDevices().get(1);
        assertEquals("device-alex-reader", saved.getDeviceId());
        assertTrue(saved.displaysSharedContent());
    }

    @Test
    public void slowServiceEndsInOnTimeOut() throws Exception {
        bind(new ClientProxyService(mApp) {
            @Override
            public void getSharingMaps(final String customerId, final IGetSharingMapsCallback callback) {
                try {
                    // The call sleeps for 2000 ms and never calls the callback, so only the 200 ms
                    // time-out set below can end it.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        final SharingManager manager = new SharingManager(mApp);
        manager.getTimeOutConfig().setTimeOut(200, TimeUnit.MILLISECONDS);
        manager.getSharingMaps(OWNER, new MapsResult());
        assertEquals(TIME_OUT, next());
    }

    @Test
    public void noBoundServiceEndsInOnError() throws Exception {
        // No binder is registered for the intent, and the test expects onError to receive an
        // ExecutionException.
        final SharingManager manager = new SharingManager(mApp);
        manager.getTimeOutConfig().setTimeOut(200, TimeUnit.MILLISECONDS);
        manager.getSharingMaps(OWNER, new MapsResult());
        assertTrue(next() instanceof ExecutionException);
    }

    @Test
    public void callsTogetherBindOnceOnTheirManagersContext() throws Exception {
        bind(new ClientProxyService(mApp));
        // With direct connection turned off, onServiceConnected is posted to the main looper, so
        // both calls start before the connection exists.
        shadowOf(mApp).setBindServiceCallsOnServiceConnectedDirectly(false);
        final Bindings first = new Bindings(mApp);
        final Bindings second = new Bindings(mApp);
        final SharingManager manager = new SharingManager(first);
        // This manager is built on the second context but never called; the zero count asserted
        // for it below shows that construction alone binds nothing.
        new SharingManager(second);
        manager.getSharingMaps(OWNER, new MapsResult());
        manager.getDevicesForCustomer(OWNER, new DevicesResult());
        // Both calls wait for the connection, which arrives on the main looper.
        for (int round = 0; round < 100 && mResults.size() < 2; round++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, mResults.size());
        // Two calls made while the connection was pending still produced exactly one bind on the
        // first context.
        assertEquals(1, first.mBound);
        assertEquals(0, second.mBound);
        // closeConnection must unbind, which brings the net count back to zero.
        manager.closeConnection();
        assertEquals(0, first.mBound);
    }

    @Test
    public void aServiceCallThatFailsEndsInOnError() throws Exception {
        // Every transaction throws DeadObjectException, a RemoteException subclass; the test only
        // requires that some RemoteException reaches onError.
        bind(new Binder() {
            @Override
            protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                    throws RemoteException {
                throw new DeadObjectException();
            }
        });
        new SharingManager(mApp).getSharingMaps(OWNER, new MapsResult());
        assertTrue(next() instanceof RemoteException);
    }

    @Test
    public void responsesWithoutCardsOrContentReadBack() {
        final Parcel parcel = Parcel.obtain();
        new CheckPaymentInstrumentsEligibleForVideoSharingResponse().writeToParcel(parcel, 0);
        // A string written after the response and read back afterwards shows that createFromParcel
        // read exactly as much as writeToParcel wrote, with no card list.
        parcel.writeString("next");
        parcel.setDataPosition(0);
        assertTrue(CheckPaymentInstrumentsEligibleForVideoSharingResponse.CREATOR.createFromParcel(parcel)
                .getPaymentInstrumentCopyActionList().isEmpty());
        assertEquals("next", parcel.readString());

        final Response failed = new Response();
        // A status of 500 with a null body must map to a failed response with
        // INTERNAL_SERVER_EXCEPTION.
        failed.setStatusFromJSONResponse(500, null);
        assertFalse(failed.isSucceeded());
        assertEquals(ErrorCode.INTERNAL_SERVER_EXCEPTION, failed.getErrorCode());
    }

    private void bind(final IBinder binder) {
        // The intent must match the one SharingManager binds with, action and component both, or
        // the shadow will not return this binder.
        final Intent intent = new Intent(ClientProxyService.ACTION).setComponent(ClientProxyService.COMPONENT);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, ClientProxyService.COMPONENT, binder);
    }

    /** Hides the service's local interface, so that each call is parcelled as across processes. */
    private static IBinder remote(final Binder service) {
        // This Binder has no attached interface, so queryLocalInterface finds nothing and the
        // client falls back to a parcelling proxy.
        return new Binder() {
            @Override
            protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                    throws RemoteException {
                // transact on the wrapped service runs its onTransact with the same data and reply
                // parcels.
                return service.transact(code, data, reply, flags);
            }
        };
    }

    private Object next() throws InterruptedException {
        // A null after five seconds means no callback fired, and assertNotNull then fails the
        // test.
        final Object result = mResults.poll(5, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    /** A context that counts the bindings made on it and not yet released. */
    private static final class Bindings extends ContextWrapper {
        /**
         * A net count: each bind adds one and each unbind removes one.
         */
        private int mBound;

        Bindings(final Context base) {
            super(base);
        }

        @Override
        public boolean bindService(final Intent service, final ServiceConnection conn, final int flags) {
            mBound++;
            // The count goes up before delegating, so a bind that fails is still counted.
            return super.bindService(service, conn, flags);
        }

        @Override
        public void unbindService(final ServiceConnection conn) {
            mBound--;
            super.unbindService(conn);
        }
    }

    /**
     * Each outcome, whether result, time-out or error, is forwarded into mResults. The same
     * pattern is repeated once for each callback type that the manager's methods take.
     */
    private class ResponseResult extends Callback {
        @Override
        public void onResult(final Response response) {
            mResults.add(response);
        }

        @Override
        public void onTimeOut() {
            mResults.add(TIME_OUT);
        }

        @Override
        public void onError(final Exception e) {
            mResults.add(e);
        }
    }

    private class MapsResult extends GetSharingMapsCallback {
        @Override
        public void onResult(final GetSharingMapsResponse response) {
            mResults.add(response);
        }

        @Override
        public void onTimeOut() {
            mResults.add(TIME_OUT);
        }

        @Override
        public void onError(final Exception e) {
            mResults.add(e);
        }
    }

    private class DevicesResult extends GetDevicesForCustomerCallback {
        @Override
        public void onResult(final GetDevicesForCustomerResponse response) {
            mResults.add(response);
        }

        @Override
        public void onTimeOut() {
            mResults.add(TIME_OUT);
        }

        @Override
        public void onError(final Exception e) {
            mResults.add(e);
        }
    }
}
