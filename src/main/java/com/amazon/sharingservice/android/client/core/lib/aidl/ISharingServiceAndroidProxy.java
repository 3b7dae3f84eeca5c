/*
 * Carries sharing-service requests over Android Binder IPC. A caller obtains an implementation
 * through Stub.asInterface, which returns the service object itself when it lives in the same
 * process and otherwise wraps the remote binder in Proxy. Each Proxy method writes an interface
 * token and its arguments into a Parcel and sends it under a numbered transaction code.
 * Stub.onTransact on the service side reads them back in the same order and calls the abstract
 * method the service implements. Callback objects travel as binders so the service can answer
 * later, and the order of writes in each Proxy method must match the order of reads in its
 * onTransact case.
 */
package com.amazon.sharingservice.android.client.core.lib.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ICallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ICheckDeviceEnabledForSharingCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ICheckPaymentInstrumentsEligibleForVideoSharingCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetActivePaymentInstrumentsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetContentCountsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetDevicesForCustomerCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetSharingMapsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ISetOneClickPaymentInstrumentForHouseholdCallback;
import com.amazon.sharingservice.android.client.core.lib.model.Device;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.ResourcesGatingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;

import java.util.List;

/** All SharingService methods are exposed through this interface */
public interface ISharingServiceAndroidProxy extends IInterface {
    /**
     * Every call is sent one-way (FLAG_ONEWAY in the Proxy), so the caller never waits for a return
     * value. Results come back only through the callback, which may be null.
     */
    void getSharingMaps(String customerId, IGetSharingMapsCallback sharingMapsCallback) throws RemoteException;

    /**
     * The list is sent with Parcel.writeTypedList and rebuilt with createTypedArrayList, so
     * elements arrive as new SharingMap instances made by its CREATOR, and a null list arrives as
     * null.
     */
    void setSharingMaps(String householdId, List<SharingMap> sharingMaps, ICallback callback) throws RemoteException;

    /**
     * The three id strings are read back purely by position, so a caller who swaps owner and
     * receiver gets no error. The service simply receives them swapped.
     */
    void sharePaymentInstrument(String ownerDirectedId, String receiverDirectedId, String householdId, PaymentInstrument paymentInstrument, ICallback callback) throws RemoteException;

    void getActivePaymentInstrumentsForHousehold(String householdId, IGetActivePaymentInstrumentsCallback paymentInstrumentsCallback) throws RemoteException;

    void getDevicesForCustomer(String customerId, IGetDevicesForCustomerCallback devicesForCustomerCallback) throws RemoteException;

    void setDevicesToDisplaySharedContent(String customerId, List<Device> deviceList, ICallback callback) throws RemoteException;

    void getContentCountsForCustomer(String customerId, IGetContentCountsCallback contentCountsCallback) throws RemoteException;

    void setGatedResources(String customerId, String householdId, List<ResourcesGatingMap> resourcesGatingMaps, ICallback callback) throws RemoteException;

    /**
     * Only a callback is sent, so this transaction's parcel holds just the interface token and one
     * binder.
     */
    void checkDeviceEnabledForSharing(ICheckDeviceEnabledForSharingCallback isDeviceEnabledForSharingCallback) throws RemoteException;

    void checkPaymentInstrumentsEligibleForVideoSharing(String commerceHubEnterpriseId, ICheckPaymentInstrumentsEligibleForVideoSharingCallback checkPaymentInstrumentsCallback) throws RemoteException;

    void setOneClickPaymentInstrumentForHousehold(String householdId, String paymentInstrumentId, ISetOneClickPaymentInstrumentForHouseholdCallback callback) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements ISharingServiceAndroidProxy {
        /**
         * Proxy writes this string as the interface token, and enforceInterface checks it on
         * receipt. attachInterface and queryLocalInterface also use it as the lookup key, so both
         * sides must agree on the exact value.
         */
        private static final String DESCRIPTOR = "com.amazon.sharingservice.android.client.core.lib.aidl.ISharingServiceAndroidProxy";
        /**
         * These codes are the only thing identifying the method on the wire. Proxy sends them and
         * onTransact switches on them, so renumbering one side breaks any peer built with the old
         * numbers. Numbering starts at 1, the value of IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_getSharingMaps = 1;
        static final int TRANSACTION_setSharingMaps = 2;
        static final int TRANSACTION_sharePaymentInstrument = 3;
        static final int TRANSACTION_getActivePaymentInstrumentsForHousehold = 4;
        static final int TRANSACTION_getDevicesForCustomer = 5;
        static final int TRANSACTION_setDevicesToDisplaySharedContent = 6;
        static final int TRANSACTION_getContentCountsForCustomer = 7;
        static final int TRANSACTION_setGatedResources = 8;
        static final int TRANSACTION_checkDeviceEnabledForSharing = 9;
        static final int TRANSACTION_checkPaymentInstrumentsEligibleForVideoSharing = 10;
        static final int TRANSACTION_setOneClickPaymentInstrumentForHousehold = 11;

        /**
         * attachInterface records this object under DESCRIPTOR, which lets a later
         * queryLocalInterface on the same binder return it. Without it, asInterface would wrap
         * even an in-process service in a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder in the same process yields the Stub itself, so those
         * calls run synchronously on the caller's thread and exceptions propagate directly, unlike
         * the one-way remote path. Any other binder is wrapped in a new Proxy.
         */
        public static ISharingServiceAndroidProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                // queryLocalInterface returns null for a binder owned by another process, and that
                // null sends control to the Proxy branch.
                return localInterface != null && localInterface instanceof ISharingServiceAndroidProxy ? (ISharingServiceAndroidProxy) localInterface : new ISharingServiceAndroidProxy.Stub.Proxy(binder);
            }
        }

        /**
         * Stub is itself the Binder, so it returns itself. Proxy instead returns the remote binder
         * it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled case returns true to mark the transaction as consumed. Unknown codes go to
         * Binder's own handling. The flag argument is never examined here.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                case TRANSACTION_getSharingMaps: {
                    // The token is the first value Proxy writes, so it must be the first value
                    // read. A mismatch makes enforceInterface throw a SecurityException before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The argument order is string and then binder, mirroring the Proxy write
                    // order. The binder is turned back into a callback through that callback
                    // type's own asInterface.
                    this.getSharingMaps(data.readString(), IGetSharingMapsCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_setSharingMaps: {
                    data.enforceInterface(DESCRIPTOR);
                    // The reads are householdId, the typed list, and then the callback binder,
                    // matching the writes in Proxy.setSharingMaps.
                    this.setSharingMaps(data.readString(), data.createTypedArrayList(SharingMap.CREATOR), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_sharePaymentInstrument: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int read here is the presence marker written by Proxy. A value of 0
                    // means the caller passed null, and no instrument fields follow. Any other
                    // value has CREATOR read the instrument before the callback binder. For
                    // example, a null instrument produces three strings, then 0, then the binder.
                    this.sharePaymentInstrument(data.readString(), data.readString(), data.readString(), data.readInt() != 0 ? PaymentInstrument.CREATOR.createFromParcel(data) : null, ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_getActivePaymentInstrumentsForHousehold: {
                    data.enforceInterface(DESCRIPTOR);
                    this.getActivePaymentInstrumentsForHousehold(data.readString(), IGetActivePaymentInstrumentsCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_getDevicesForCustomer: {
                    data.enforceInterface(DESCRIPTOR);
                    this.getDevicesForCustomer(data.readString(), IGetDevicesForCustomerCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_setDevicesToDisplaySharedContent: {
                    data.enforceInterface(DESCRIPTOR);
                    // The Device list is rebuilt through Device.CREATOR, so its element layout
                    // must match what Device writes.
                    this.setDevicesToDisplaySharedContent(data.readString(), data.createTypedArrayList(Device.CREATOR), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_getContentCountsForCustomer: {
                    data.enforceInterface(DESCRIPTOR);
                    this.getContentCountsForCustomer(data.readString(), IGetContentCountsCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_setGatedResources: {
                    data.enforceInterface(DESCRIPTOR);
                    // customerId is read before householdId. Both are plain strings, so swapping
                    // their order on either side would not fail and would silently mix the two
                    // ids.
                    this.setGatedResources(data.readString(), data.readString(), data.createTypedArrayList(ResourcesGatingMap.CREATOR), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_checkDeviceEnabledForSharing: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments precede the callback here, matching a Proxy method that writes
                    // only the token and a binder.
                    this.checkDeviceEnabledForSharing(ICheckDeviceEnabledForSharingCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_checkPaymentInstrumentsEligibleForVideoSharing: {
                    data.enforceInterface(DESCRIPTOR);
                    // The commerceHubEnterpriseId string is read first, then the callback binder.
                    this.checkPaymentInstrumentsEligibleForVideoSharing(data.readString(), ICheckPaymentInstrumentsEligibleForVideoSharingCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_setOneClickPaymentInstrumentForHousehold: {
                    data.enforceInterface(DESCRIPTOR);
                    // The first string read is householdId and the second is paymentInstrumentId,
                    // matching the Proxy write order.
                    this.setOneClickPaymentInstrumentForHousehold(data.readString(), data.readString(), ISetOneClickPaymentInstrumentForHouseholdCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                // This answers a descriptor query by writing DESCRIPTOR into the reply. It is the
                // only case that uses reply and the only one that does not check the interface
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Codes outside this table, including system codes other than
                    // INTERFACE_TRANSACTION, are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flag);
                }
            }
        }

        /** Client-side IPC implementation stub class. */
        private static class Proxy implements ISharingServiceAndroidProxy {
            /**
             * This is the binder for the service object in the other process, received in
             * asInterface. Every transaction is sent through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * This reports the same descriptor the Stub registers. A caller can compare it against
             * what the remote side answers for INTERFACE_TRANSACTION.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void getSharingMaps(String customerId, IGetSharingMapsCallback sharingMapsCallback) throws RemoteException {
                // Parcel.obtain takes a Parcel from a shared pool. The finally block returns it
                // with recycle even when transact throws, so the parcel is not used after this
                // method returns.
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(customerId);
                    // A null callback is written as a null binder, so the slot still exists and
                    // the receiving side's read order stays aligned.
                    parcel.writeStrongBinder(sharingMapsCallback != null ? sharingMapsCallback.asBinder() : null);
                    // With IBinder.FLAG_ONEWAY, transact returns without waiting, there is no
                    // reply Parcel, and exceptions thrown by the service never reach this caller.
                    // A RemoteException can still come from the transport itself.
                    this.mRemote.transact(Stub.TRANSACTION_getSharingMaps, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling inside finally covers both the normal path and a RemoteException
                    // thrown by transact.
                    parcel.recycle();
                }

            }

            public void setSharingMaps(String householdId, List<SharingMap> sharingMaps, ICallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(householdId);
                    // writeTypedList writes the element count and then each element's own fields.
                    // A null list is written as a count of -1, which the receiving side turns back
                    // into null.
                    parcel.writeTypedList(sharingMaps);
                    parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setSharingMaps, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }

            }

            public void sharePaymentInstrument(String ownerDirectedId, String receiverDirectedId, String householdId, PaymentInstrument paymentInstrument, ICallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(ownerDirectedId);
                    parcel.writeString(receiverDirectedId);
                    parcel.writeString(householdId);
                    // A null instrument cannot be written with writeToParcel, so an int marker of
                    // 1 or 0 records whether its fields follow. Stub relies on this marker to
                    // decide whether to call CREATOR.
                    if (paymentInstrument != null) {
                        parcel.writeInt(1);
                        // Flags of 0 is the ordinary Parcelable write, as opposed to
                        // PARCELABLE_WRITE_RETURN_VALUE. It is written here in place between the
                        // strings and the callback.
                        paymentInstrument.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }

                    parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_sharePaymentInstrument, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }

            }

            public void getActivePaymentInstrumentsForHousehold(String householdId, IGetActivePaymentInstrumentsCallback paymentInstrumentsCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(householdId);
                    // Only the household id and the callback binder go into this parcel, in that
                    // order.
                    parcel.writeStrongBinder(paymentInstrumentsCallback != null ? paymentInstrumentsCallback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_getActivePaymentInstrumentsForHousehold, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }

            }

            public void getDevicesForCustomer(String customerId, IGetDevicesForCustomerCallback devicesForCustomerCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);

                    // The customer id is the sole argument before the callback, matching the two
                    // reads in the Stub case.
                    parcel.writeString(customerId);

                    parcel.writeStrongBinder(devicesForCustomerCallback != null ? devicesForCustomerCallback.asBinder() : null);

                    this.mRemote.transact(Stub.TRANSACTION_getDevicesForCustomer, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            public void setDevicesToDisplaySharedContent(String customerId, List<Device> deviceList, ICallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(customerId);
                    // The devices are flattened with writeTypedList. Device.CREATOR must read back
                    // exactly what each Device writes here.
                    parcel.writeTypedList(deviceList);
                    parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setDevicesToDisplaySharedContent, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            public void getContentCountsForCustomer(String customerId, IGetContentCountsCallback contentCountsCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(customerId);
                    // Like the other getters, this request returns nothing directly. The counts
                    // can only arrive through the callback binder written here.
                    parcel.writeStrongBinder(contentCountsCallback != null ? contentCountsCallback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_getContentCountsForCustomer, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }

            }

            public void setGatedResources(String customerId, String householdId, List<ResourcesGatingMap> resourcesGatingMaps, ICallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // customerId is written before householdId, and Stub relies on exactly this
                    // order when reading the two strings back.
                    parcel.writeString(customerId);
                    parcel.writeString(householdId);
                    // The gating maps follow the two ids, written with writeTypedList, so a null
                    // list arrives as null.
                    parcel.writeTypedList(resourcesGatingMaps);
                    parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setGatedResources, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            public void checkDeviceEnabledForSharing(ICheckDeviceEnabledForSharingCallback isDeviceEnabledForSharingCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // The token and this binder are the entire payload for the device check.
                    parcel.writeStrongBinder(isDeviceEnabledForSharingCallback != null ? isDeviceEnabledForSharingCallback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_checkDeviceEnabledForSharing, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }

            }

            public void checkPaymentInstrumentsEligibleForVideoSharing(String commerceHubEnterpriseId, ICheckPaymentInstrumentsEligibleForVideoSharingCallback checkPaymentInstrumentsCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // The enterprise id is sent as a plain string and is read back by position.
                    parcel.writeString(commerceHubEnterpriseId);
                    parcel.writeStrongBinder(checkPaymentInstrumentsCallback != null ? checkPaymentInstrumentsCallback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_checkPaymentInstrumentsEligibleForVideoSharing, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void setOneClickPaymentInstrumentForHousehold(String householdId, String paymentInstrumentId, ISetOneClickPaymentInstrumentForHouseholdCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // householdId is written first and paymentInstrumentId second. Reordering
                    // these writes without changing Stub would pass each id as the other.
                    parcel.writeString(householdId);
                    parcel.writeString(paymentInstrumentId);
                    parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setOneClickPaymentInstrumentForHousehold, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }
        }
    }
}
