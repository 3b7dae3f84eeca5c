/*
 * Sends a GetSharedBenefitsResponse back across processes in a single one-way call. The Stub is
 * the receiving side: it registers itself under DESCRIPTOR, and onTransact checks the token, reads
 * a null flag and the parcelled response, then calls the subclass's onResult. The Proxy is the
 * sending side: it writes the token, the flag and the response in that same order and does not
 * wait for a reply.
 */
package com.amazon.alta.h2shared.aidl.getsharedbenefits;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way callback that carries the shared benefits result back to the client.
 */
public interface IGetSharedBenefitsIPCCallback extends IInterface {
    void onResult(final GetSharedBenefitsResponse ipcResponse) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IGetSharedBenefitsIPCCallback {
        /**
         * Must equal the literal IH2ClientService looks the local callback up with.
         */
        private static final String DESCRIPTOR = "com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback";
        /**
         * This is the only call code. The Proxy sends it and onTransact matches it, so both sides
         * must keep the same value.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface find this object when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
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
                    // Answers the platform's query for the interface name with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // enforceInterface throws SecurityException if the sender's token differs from
                    // DESCRIPTOR, and it does so before any payload is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Null flag: 1 means a response follows, 0 means null.
                    this.onResult((0 != data.readInt())
                            ? GetSharedBenefitsResponse.CREATOR.createFromParcel(data) : null);
                    return true;
                }
                default: {
                    // Codes not handled here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * The Proxy wraps whatever binder it is given. The token it writes is checked only on the
         * receiving side.
         */
        public static final class Proxy implements IGetSharedBenefitsIPCCallback {
            private IBinder mRemote;

            /**
             * @param remote IBinder proxied
             */
            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(final GetSharedBenefitsResponse ipcResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (ipcResponse != null) {
                        _data.writeInt(1);
                        ipcResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With FLAG_ONEWAY and no reply parcel, transact returns once the data is
                    // sent, so the caller never learns whether the remote onResult ran or threw.
                    mRemote.transact(TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled in finally so it goes back to the pool even when
                    // writing or transact throws.
                    _data.recycle();
                }
            }
        }
    }
}
