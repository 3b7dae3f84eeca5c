/*
 * A binder callback interface that delivers a GetHouseholdAgreementsResponse across processes.
 * Stub is the receiving side: asInterface returns the local object when the binder lives in this
 * process, and otherwise wraps the binder in a Proxy. Proxy.onResult packs a presence flag and the
 * response into a Parcel and sends it one-way. Stub.onTransact checks the interface token, reads
 * the flag, rebuilds the response through its CREATOR and calls onResult. Both sides must agree on
 * DESCRIPTOR and the transaction code.
 */
package com.amazon.alta.h2shared.aidl.gethouseholdagreements;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetHouseholdAgreementsIPCCallback extends IInterface {
    void onResult(final GetHouseholdAgreementsResponse ipcResponse) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IGetHouseholdAgreementsIPCCallback{
        /**
         * Proxy writes this as the interface token and enforceInterface checks it, so a mismatch
         * makes the receiving side reject the call.
         */
        private static final String DESCRIPTOR = "com.amazon.alta.h2shared.aidl.gethouseholdagreements.IGetHouseholdAgreementsIPCCallback";
        /**
         * onResult is the only method, so it takes the first user transaction code.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGetHouseholdAgreementsIPCCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A matching local interface means caller and callee share a process, so calls go
            // directly to the object without parceling.
            if (iin == null || !(iin instanceof IGetHouseholdAgreementsIPCCallback)) {
                return new Proxy(obj);
            }
            return (IGetHouseholdAgreementsIPCCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {

                // Lets a remote side ask which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    GetHouseholdAgreementsResponse _arg0;
                    // A leading 0 means a null response; 1 means the response's fields follow.
                    if ((0 != data.readInt())) {
                        _arg0 = GetHouseholdAgreementsResponse.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onResult(_arg0);
                    return true;
                }

                // Any other code falls through to Binder's default handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }

            }
        }

        public static final class Proxy implements IGetHouseholdAgreementsIPCCallback {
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
            public void onResult(final GetHouseholdAgreementsResponse ipcResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (ipcResponse != null) {
                        _data.writeInt(1);
                        ipcResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, which is
                    // why no reply parcel is passed.
                    mRemote.transact(TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    // Returns the parcel to the pool even when writing or transact throws.
                    _data.recycle();
                }
            }
        }
    }
}
