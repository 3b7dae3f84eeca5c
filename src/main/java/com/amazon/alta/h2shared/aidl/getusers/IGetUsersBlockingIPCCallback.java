/*
 * Binder plumbing for a one-way callback that delivers a GetUsersBlockingResponse. Proxy.onResult
 * writes the interface token, a presence flag and the response, then transacts without waiting.
 * Stub.onTransact checks the token, rebuilds the response through CREATOR and calls the
 * implementer's onResult. The descriptor appears as the same literal in three places, and all
 * three must match or enforceInterface rejects the call. A Proxy is built directly from an
 * IBinder.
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
public interface IGetUsersBlockingIPCCallback extends IInterface {
    /**
     * Called with an IPC specific response object.
     * @param ipcResponse the response; may be null
     * @throws RemoteException if the remote call fails
     */
    void onResult(final GetUsersBlockingResponse ipcResponse) throws RemoteException;

    public static abstract class Stub extends Binder implements IGetUsersBlockingIPCCallback {
        /**
         * The Proxy and onTransact must share this code for the call to be dispatched.
         */
        private static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch(code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the interface name.
                    reply.writeString("com.amazon.alta.h2shared.aidl.getusers.IGetUsersBlockingIPCCallback");
                    return true;
                case TRANSACTION_onResult:
                    // Throws SecurityException if the sender's token is not this exact string.
                    data.enforceInterface("com.amazon.alta.h2shared.aidl.getusers.IGetUsersBlockingIPCCallback");
                    GetUsersBlockingResponse ipcResponse;
                    // A 0 flag means the sender passed null, and onResult then receives null.
                    if(data.readInt() != 0) {
                        ipcResponse = GetUsersBlockingResponse.CREATOR.createFromParcel(data);
                    } else {
                        ipcResponse = null;
                    }

                    this.onResult(ipcResponse);
                    return true;
                default:
                    // Codes other than the two above are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Public, so callers wrap a remote IBinder by constructing this directly.
         */
        public static final class Proxy implements IGetUsersBlockingIPCCallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            public final IBinder asBinder() {
                return mRemote;
            }

            public final void onResult(GetUsersBlockingResponse ipcResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.amazon.alta.h2shared.aidl.getusers.IGetUsersBlockingIPCCallback");
                    // 1 means a response follows in the Parcel; 0 stands for null.
                    if(ipcResponse != null) {
                        _data.writeInt(1);
                        ipcResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY: the caller does not wait and no reply is read.
                    mRemote.transact(TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The Parcel is recycled even when transact throws.
                    _data.recycle();
                }
            }
        }
    }
}
