/*
 * Carries the result of a sharing-maps request, or a timeout, across processes as a Binder
 * callback. A receiver subclasses Stub, whose onTransact checks the interface token and dispatches
 * each incoming transaction to onTimeOut or onResult. asInterface returns the local Stub when the
 * binder lives in the same process, and otherwise wraps it in a Proxy that packs each call into a
 * Parcel. Both calls are sent one-way, so the sender does not wait and no reply is read. Proxy and
 * Stub must agree on the transaction codes and on the parcel layout: a presence flag followed by
 * the response.
 */
package com.amazon.sharingservice.android.client.core.lib.aidl.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetSharingMapsResponse;

/**
 * This is the callback definition for the SharingServiceV2CoreAidlProxy.getSharingMaps(..) method:
 * IGetSharingMapsCallback callback = new IGetSharingMapsCallback.Stub(){ ... }
 */
public interface IGetSharingMapsCallback extends IInterface {

	/**
	 * This callback method would be called after the connection between
	 * SharingServiceV2CoreAIDLProxy and SharingServiceV2CoreAIDL has been time outed.
	 */
	public void onTimeOut() throws RemoteException;

	/**
	 * This callback method would be called after SharingServiceV2CoreAIDL has returned the result of 
	 * AmazonSharingServiceV2Core.getSharingMaps()
	 * @param aGetSharingMapsResponse - the parcelable returned from SharingServiceV2CoreAIDL
	 */
	public void onResult(GetSharingMapsResponse aGetSharingMapsResponse) throws RemoteException;

	/**
	 * <p>Stub implementation for IGetSharingMapsCallback interface</p>
	 */
	public static abstract class Stub extends Binder implements
			IGetSharingMapsCallback {
		/**
		 * The Proxy writes this as the interface token and enforceInterface checks it on receipt,
		 * so both ends must use the identical string or the call is rejected.
		 */
		private static final String DESCRIPTOR = "com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetSharingMapsCallback";

		static final int TRANSACTION_onTimeOut = (IBinder.FIRST_CALL_TRANSACTION + 0);

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, here +0 for onTimeOut and +1 for
		 * onResult, and must match between sender and receiver.
		 */
		static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, which is what
			// lets asInterface skip the Proxy inside the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IGetSharingMapsCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A non-null local interface means the binder is in this process, so calls run
			// directly without parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IGetSharingMapsCallback) {
				return (IGetSharingMapsCallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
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
					GetSharingMapsResponse _arg0 = null;
					// This int is the presence flag written by Proxy.onResult; 0 means null was
					// sent, so onResult receives null.
					if (0 != data.readInt()) {
						_arg0 = GetSharingMapsResponse.CREATOR.createFromParcel(data);
					}
					onResult(_arg0);
					return true;
				}
				default:
					// Unknown codes fall through to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements IGetSharingMapsCallback {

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
					// With FLAG_ONEWAY, transact returns without waiting, which is why no reply
					// parcel is passed.
					mRemote.transact(Stub.TRANSACTION_onTimeOut, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
					_data.recycle();
				}
			}

			@Override
			public void onResult(GetSharingMapsResponse aGetSharingMapsResponse)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (aGetSharingMapsResponse != null) {
						_data.writeInt(1);
						aGetSharingMapsResponse.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}
}
