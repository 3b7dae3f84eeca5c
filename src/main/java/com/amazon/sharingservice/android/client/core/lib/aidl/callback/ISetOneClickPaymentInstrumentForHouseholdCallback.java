/*
 * Delivers the outcome of a household one-click payment-instrument update back to its caller over
 * Binder, either as a response parcelable or as a timeout notice. The receiving side extends Stub;
 * onTransact verifies the interface token and routes each transaction code to onTimeOut or
 * onResult. asInterface gives back the Stub itself for an in-process binder and a Proxy for a
 * remote one, so the caller uses the same interface either way. The Proxy serializes each call
 * into a Parcel and sends it one-way without reading a reply. A response travels as an int flag, 1
 * for present and 0 for null, followed by the response's own parcel data.
 */
package com.amazon.sharingservice.android.client.core.lib.aidl.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.SetOneClickPaymentInstrumentForHouseholdResponse;

/**
 * This is the callback definition for the ISetOneClickPaymentInstrumentForHouseholdCallback. method:
 * ISetOneClickPaymentInstrumentForHouseholdCallback callback = new ISetOneClickPaymentInstrumentForHouseholdCallback.Stub(){ ... }
 */
public interface ISetOneClickPaymentInstrumentForHouseholdCallback extends IInterface {

	/**
	 * This callback method would be called after the connection between
	 * SharingServiceV2CoreAIDLProxy and SharingServiceV2CoreAIDL has been time outed.
	 */
	public void onTimeOut() throws RemoteException;

	/**
	 * This callback method would be called after SharingServiceV2CoreAIDL has returned its result.
	 * @param aSetOneClickPaymentInstrumentForHouseholdResponse - the parcelable returned from the SharingServiceV2CoreAIDL
	 */
	public void onResult(SetOneClickPaymentInstrumentForHouseholdResponse aSetOneClickPaymentInstrumentForHouseholdResponse) throws RemoteException;

	/**
	 * <p>Stub implementation for ISetOneClickPaymentInstrumentForHouseholdCallback interface</p>
	 */
	public static abstract class Stub extends Binder implements
			ISetOneClickPaymentInstrumentForHouseholdCallback {
		/**
		 * Serves as both the interface token the Proxy writes and the value enforceInterface
		 * checks; a mismatch between sender and receiver makes the transaction fail.
		 */
		private static final String DESCRIPTOR = "com.amazon.sharingservice.android.client.core.lib.aidl.callback.ISetOneClickPaymentInstrumentForHouseholdCallback";

		static final int TRANSACTION_onTimeOut = (IBinder.FIRST_CALL_TRANSACTION + 0);

		/**
		 * onTimeOut uses FIRST_CALL_TRANSACTION + 0 and onResult + 1; changing either on only one
		 * side would misroute calls.
		 */
		static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
			// Attaching the descriptor lets queryLocalInterface return this object to asInterface.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISetOneClickPaymentInstrumentForHouseholdCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A local interface is found only for a binder in this process; in that case calls
			// bypass parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISetOneClickPaymentInstrumentForHouseholdCallback) {
				return (ISetOneClickPaymentInstrumentForHouseholdCallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					// Replies to descriptor queries with this interface's name.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onTimeOut: {
					data.enforceInterface(DESCRIPTOR);
					onTimeOut();
					return true;
				}
				case TRANSACTION_onResult: {
					data.enforceInterface(DESCRIPTOR);
					SetOneClickPaymentInstrumentForHouseholdResponse _arg0 = null;
					// Reads the flag that Proxy.onResult writes first; a 0 means the sender passed
					// null, and no response data follows.
					if (0 != data.readInt()) {
						_arg0 = SetOneClickPaymentInstrumentForHouseholdResponse.CREATOR.createFromParcel(data);
					}
					onResult(_arg0);
					return true;
				}
				default:
					// Codes not handled here are left to Binder's default behaviour.
					return super.onTransact(code, data, reply, flags);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements ISetOneClickPaymentInstrumentForHouseholdCallback {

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
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One-way transact returns without waiting for the receiver, so no reply
					// parcel is supplied.
					mRemote.transact(Stub.TRANSACTION_onTimeOut, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onResult(SetOneClickPaymentInstrumentForHouseholdResponse aSetOneClickPaymentInstrumentForHouseholdResponse)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writing a 1 before the data, or a lone 0 for null, keeps the layout that
					// onTransact expects.
					if (aSetOneClickPaymentInstrumentForHouseholdResponse != null) {
						_data.writeInt(1);
						aSetOneClickPaymentInstrumentForHouseholdResponse.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even if transact throws.
					_data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}
}
