package com.amazon.alta.h2shared.aidl.genericaidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.alta.h2shared.models.H2Response;

/**
 * This interface is used to make asynchronous service calls and get the status of completion back
 * from the service.
 */
public interface IStatusIPCCallback extends IInterface {

    /**
     * This method is invoked when an async call from the client, when complete returns the status
     * back to the IPC client
     * @param ipcResponse The status of the call
     * @throws RemoteException
     */
    void onResult(final H2Response ipcResponse) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements IStatusIPCCallback {
        /**
         * Both sides must use the same descriptor. writeInterfaceToken writes it, and
         * enforceInterface rejects a transaction carrying a different token.
         */
        private static final String DESCRIPTOR =
                "com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback";
        /**
         * The only transaction code. Stub and Proxy must agree on it, or calls reach the default
         * branch.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IStatusIPCCallback interface,
         * generating a proxy if needed.
         */
        public static IStatusIPCCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process, queryLocalInterface returns the Stub itself, so calls run
            // directly without parceling.
            final IInterface iIPCAdapter = obj.queryLocalInterface(DESCRIPTOR);
            if (iIPCAdapter != null && iIPCAdapter instanceof IStatusIPCCallback) {
                return (IStatusIPCCallback) iIPCAdapter;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers descriptor queries from the binder framework.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    H2Response _arg0;
                    // A leading int flags null. 1 means a parcelled response follows and 0 means
                    // null, matching what Proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = H2Response.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResult(_arg0);
                    return true;
                }
                default: {
                    // Unknown codes are handed to Binder.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static final class Proxy implements IStatusIPCCallback {
            private IBinder mRemote;

            /**
             * Constructor called from {@link Stub#asInterface(IBinder)}.
             * @param remote IBinder proxied
             */
            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(final H2Response ipcResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (ipcResponse != null) {
                        _data.writeInt(1);
                        ipcResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the remote onResult. That is why no
                    // reply parcel is passed and remote exceptions do not come back here.
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Returns the parcel to the pool even when transact throws.
                    _data.recycle();
                }
            }
        }
    }
}
