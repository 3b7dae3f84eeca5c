/*
 * Passes the device list result, or a timeout, between processes as one-way Binder calls. The
 * sender obtains a Proxy from Stub.asInterface on the callback's binder. The Proxy writes an
 * interface token, a null marker and the response, then transacts with a code. The receiver's Stub
 * subclass checks the token in onTransact, rebuilds the response and calls its own onTimeOut or
 * onResult. Nothing but the descriptor, the code numbers and the parcel order connects the two
 * ends, so changing any of them requires changing both.
 */
package com.amazon.sharingservice.android.client.core.lib.aidl.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetDevicesForCustomerResponse;

/**
 * The result callback of ISharingServiceAndroidProxy.getDevicesForCustomer. Both methods are one-way.
 */
public interface IGetDevicesForCustomerCallback extends IInterface {

    /**
     * Called when the service gave up waiting for its back end.
     */
    void onTimeOut() throws RemoteException;

    /**
     * Called with the service's answer.
     *
     * @param response the parcelable returned by the service
     */
    void onResult(GetDevicesForCustomerResponse response) throws RemoteException;

    /**
     * <p>Stub implementation for IGetDevicesForCustomerCallback interface</p>
     */
    abstract class Stub extends Binder implements IGetDevicesForCustomerCallback {
        /**
         * The interface token: written by the Proxy and verified by enforceInterface, so it must
         * be the same string on both ends.
         */
        private static final String DESCRIPTOR = "com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetDevicesForCustomerCallback";

        /**
         * FIRST_CALL_TRANSACTION is 1, giving 1 for onTimeOut and 2 for onResult; both processes
         * must agree on these numbers.
         */
        static final int TRANSACTION_onTimeOut = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Attaching under DESCRIPTOR is what lets asInterface return this object itself for a
            // local caller.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself for a binder of this process, and a
         * Proxy that parcels each call otherwise.
         */
        public static IGetDevicesForCustomerCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Yields this interface only for a Stub in the same process with the same descriptor;
            // any other binder gets a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IGetDevicesForCustomerCallback) {
                return (IGetDevicesForCustomerCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Tells a caller which interface this binder implements by writing the descriptor
                // into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTimeOut: {
                    // Reads the token first and throws SecurityException if it does not match,
                    // leaving the parcel positioned at the arguments.
                    data.enforceInterface(DESCRIPTOR);
                    onTimeOut();
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    GetDevicesForCustomerResponse _arg0 = null;
                    // 0 marks a null response; any other value is followed by the response.
                    if (0 != data.readInt()) {
                        _arg0 = GetDevicesForCustomerResponse.CREATOR.createFromParcel(data);
                    }
                    onResult(_arg0);
                    return true;
                }
                default:
                    // Binder deals with the platform's own codes and returns false for anything
                    // else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The sending half: it keeps the remote binder and packs each call into a single
         * transaction that expects no reply.
         */
        private static class Proxy implements IGetDevicesForCustomerCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onTimeOut() throws RemoteException {
                // Pooled parcel, handed back in finally whether or not the transaction succeeds.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY lets transact return without waiting for the receiver, so no
                    // reply is read and the receiver's errors never arrive here.
                    mRemote.transact(Stub.TRANSACTION_onTimeOut, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onResult(GetDevicesForCustomerResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The marker comes before the response so that the Stub can see a null (0)
                    // without trying to read a GetDevicesForCustomerResponse that was never
                    // written.
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
