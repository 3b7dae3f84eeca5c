/*
 * Binder plumbing for a one-way callback that delivers a UserResponse to another process. On the
 * sending side, Proxy.onResult writes the interface token, a presence flag and the response into a
 * Parcel and transacts it. On the receiving side, Stub.onTransact checks the token, reads the
 * flag, rebuilds the response through UserResponse.CREATOR and calls the implementer's onResult.
 * asInterface chooses between the local Stub and a Proxy, so the same callback works inside one
 * process and across processes.
 */
package com.amazon.alta.h2shared.aidl.getuser;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUserIPCCallback extends IInterface {
    abstract class Stub extends Binder implements IUserIPCCallback {
        private static final String DESCRIPTOR = "com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback";
        /**
         * The only call code this interface uses. The Proxy and onTransact must agree on it, or
         * the call falls through to Binder's default handling.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static final class Proxy implements IUserIPCCallback {
            private IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            public final IBinder asBinder() {
                return mRemote;
            }

            public final void onResult(final UserResponse ipcResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A leading 1 or 0 tells the receiver whether a response follows, so a null
                    // response can still be sent and arrives as null.
                    if (ipcResponse != null) {
                        _data.writeInt(1);
                        ipcResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY: the call does not wait for the receiver, and no reply parcel is
                    // passed.
                    this.mRemote.transact(Stub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The obtained Parcel goes back to the pool in finally, so this also happens
                    // when transact throws RemoteException.
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IUserIPCCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local match skips marshalling entirely; any other binder, including one from
            // another process, is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IUserIPCCallback)) {
                return new Proxy(obj);
            }
            return (IUserIPCCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_onResult:
                    UserResponse ipcResponse;
                    // enforceInterface throws SecurityException when the token written by the
                    // Proxy differs from DESCRIPTOR, so the response is never read.
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        ipcResponse = UserResponse.CREATOR.createFromParcel(data);
                    } else {
                        ipcResponse = null;
                    }
                    onResult(ipcResponse);
                    return true;
                // Answers the framework's descriptor query; this is the only case here that writes
                // to reply.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which reports them as not
                    // handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onResult(UserResponse userResponse) throws RemoteException;
}
