/*
 * Defines the callback through which the service delivers a PlanDetailsResponse back to the
 * client. The service holds a Proxy around the client's binder and calls onResult, which sends a
 * one-way transaction. On the client side, the Stub's onTransact rebuilds the response from the
 * parcel and calls the implementation's onResult.
 */
package com.amazon.tahoe.service.aidl.getsubscriptionplandetails;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlanDetailsIPCCallback extends IInterface {

    /* local-side IPC implementation stub class */
    public abstract static class Stub extends Binder implements IPlanDetailsIPCCallback {

        public static final class Proxy implements IPlanDetailsIPCCallback {

            private IBinder mRemote;

            public Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void onResult(final PlanDetailsResponse response) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    // After the token, a leading int says whether a response follows: 1 followed
                    // by the response's own fields, or 0 for null. onTransact reads this flag
                    // before it uses CREATOR.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Returns without waiting for the client, and no reply is expected.
                    mRemote.transact(TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "com.amazon.tahoe.service.aidl.getsubscriptionplandetails.IPlanDetailsIPCCallback";

        private static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in the same
            // process return it directly, so IFreeTimeService.Stub can skip the Proxy for an
            // in-process callback.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    final PlanDetailsResponse _arg0;
                    // Any non-zero flag counts as present. CREATOR reads the base success and
                    // message fields first, then the plan title and the enabled byte.
                    if (0 != data.readInt()) {
                        _arg0 = PlanDetailsResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Runs on a Binder thread; FreeTimeAPI's implementation hands the response to
                    // postOnMainThread.
                    onResult(_arg0);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    public void onResult(PlanDetailsResponse response) throws RemoteException;
}
