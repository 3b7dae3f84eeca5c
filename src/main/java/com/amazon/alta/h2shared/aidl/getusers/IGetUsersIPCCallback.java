/*
 * Binder plumbing for a one-way callback that delivers a GetUsersResponse. asInterface turns an
 * IBinder into a callback: the Stub itself when it lives in the same process, or a Proxy
 * otherwise. Proxy.onResult marshals the token, a presence flag and the response, and
 * Stub.onTransact unmarshals them in the same order before calling the implementer's onResult.
 * Both sides rely on DESCRIPTOR and TRANSACTION_onResult matching.
 */
package com.amazon.alta.h2shared.aidl.getusers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IPC callback for returning a list of Alta user
 */
public interface IGetUsersIPCCallback extends IInterface {
    /**
     * Called with an IPC specific response object.
     * @param ipcResponse the response; may be null
     * @throws RemoteException if the remote call fails
     */
    void onResult(final GetUsersResponse ipcResponse) throws RemoteException;

    public static abstract class Stub extends Binder implements IGetUsersIPCCallback {
        /**
         * Used as the interface token and for local lookup; the Proxy writes it and onTransact
         * enforces it.
         */
        private static final String DESCRIPTOR = "com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback";
        /**
         * The single call code for onResult; the Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers this Stub so that queryLocalInterface finds it when caller and callee
            // share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A same-process Stub is returned as is, so calls skip
         * marshalling. Any other binder is wrapped in a new Proxy.
         */
        public static IGetUsersIPCCallback asInterface(final IBinder obj) {
            IInterface iin;
            if (obj == null) {
                iin = null;
            } else {
                iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin == null || !(iin instanceof IGetUsersIPCCallback)) {
                    iin = new Proxy(obj);
                }
            }
            return (IGetUsersIPCCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Reply to the framework's descriptor query; this is the only case that writes
                    // to reply.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    GetUsersResponse ipcResponse;
                    // Throws SecurityException when the incoming token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero flag means the Proxy wrote a response; 0 means it sent null.
                    if (data.readInt() != 0) {
                        ipcResponse = GetUsersResponse.CREATOR.createFromParcel(data);
                    } else {
                        ipcResponse = null;
                    }
                    onResult(ipcResponse);
                    return true;
                default:
                    // Unrecognised codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Only asInterface creates this; it forwards onResult to the remote binder.
         */
        private static final class Proxy implements IGetUsersIPCCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public final IBinder asBinder() {
                return mRemote;
            }

            public final void onResult(GetUsersResponse ipcResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The 1 or 0 flag lets a null response travel and arrive as null.
                    if (ipcResponse != null) {
                        _data.writeInt(1);
                        ipcResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes the call return without waiting for the receiver to run
                    // onResult.
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Returns the Parcel to the pool even if transact throws RemoteException.
                    _data.recycle();
                }
            }
        }
    }
}
