/*
 * Defines the Binder contract for asking a service for subscription plan details. A client gets an
 * IFreeTimeService from asInterface, which returns either the in-process implementation or a
 * Proxy. The Proxy packs the directed id and a callback binder into a one-way transaction. The
 * service side's onTransact unpacks them in the same order and calls getSubscriptionPlanDetails,
 * whose answer travels back only through the callback.
 */
package com.amazon.tahoe.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.tahoe.service.aidl.getsubscriptionplandetails.IPlanDetailsIPCCallback;

public interface IFreeTimeService extends IInterface {

    /**
     * Local-side IPC implementation helper
     */
    public static abstract class Stub extends Binder implements IFreeTimeService {

        /**
         * Returns null for a null binder. queryLocalInterface gives a non-null object only when
         * the implementation lives in this process, and then calls go to it directly with no
         * marshalling; otherwise every call goes through a Proxy.
         */
        public static IFreeTimeService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IFreeTimeService) {
                return (IFreeTimeService) iin;
            }
            return new IFreeTimeService.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Reads fields in the exact order Proxy wrote them: interface token, directed id,
                // then callback binder. Changing the order on one side without the other misreads
                // the parcel.
                case TRANSACTION_getSubscriptionPlanDetails: {
                    // Throws SecurityException if the parcel's leading token is not DESCRIPTOR, so
                    // the fields below are read only from parcels written for this interface.
                    data.enforceInterface(DESCRIPTOR);
                    final String directedId = data.readString();
                    final IBinder binder = data.readStrongBinder();
                    final IPlanDetailsIPCCallback callback;
                    if (binder == null) {
                        callback = null;
                    } else {
                        // Use the local callback if it lives in this process, otherwise wrap the remote binder
                        final IInterface iin = binder.queryLocalInterface("com.amazon.tahoe.service.aidl.getsubscriptionplandetails.IPlanDetailsIPCCallback");
                        callback = iin != null && iin instanceof IPlanDetailsIPCCallback
                                ? (IPlanDetailsIPCCallback) iin : new IPlanDetailsIPCCallback.Stub.Proxy(binder);
                    }
                    // Nothing is written to reply because callers send this code one-way. The
                    // result reaches the client later through callback.onResult, and a null
                    // callback is passed on as null.
                    getSubscriptionPlanDetails(directedId, callback);
                    return true;
                }
            }
            // Codes other than the ones handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Remote-side IPC proxy.
         */
        private static final class Proxy implements IFreeTimeService {

            private IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void getSubscriptionPlanDetails(final String directedId, final IPlanDetailsIPCCallback callback) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // FLAG_ONEWAY makes transact return without waiting for the service, so the
                    // reply parcel is null. Recycling in finally returns the parcel to the pool
                    // even if transact throws.
                    mRemote.transact(TRANSACTION_getSubscriptionPlanDetails, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "com.amazon.tahoe.service.aidl.IFreeTimeService";

        /**
         * Proxy and onTransact must use this same code for the call to be recognised.
         */
        private static final int TRANSACTION_getSubscriptionPlanDetails = IBinder.FIRST_CALL_TRANSACTION;
    }

    public void getSubscriptionPlanDetails(final String directedId, final IPlanDetailsIPCCallback callback) throws RemoteException;
}
