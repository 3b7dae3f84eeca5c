/*
 * Defines a binder interface through which a client asks a service to look up, add, update and
 * remove household users, and to manage shared benefits and agreements. All 28 methods return void
 * and take a callback; results come back only through that callback. The nested Stub decodes each
 * incoming transaction and calls the implementing service. Its Proxy encodes each call into a
 * Parcel and sends it one-way to a remote binder. Both sides must agree on the transaction codes
 * and on the exact order in which arguments are written and read, and every nullable parcelable is
 * preceded by an int presence flag.
 */
package com.amazon.alta.h2shared.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback;
import com.amazon.alta.h2shared.aidl.gethouseholdagreements.IGetHouseholdAgreementsIPCCallback;
import com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersBlockingIPCCallback;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.TokenType;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.models.UserState;

import java.util.List;
import java.util.Map;

/**
 * Every method throws RemoteException because a Proxy implementation crosses a process boundary;
 * the callback parameter is the only channel for an outcome, since the Proxy never waits for a
 * reply.
 */
public interface IH2ClientService extends IInterface {
    /**
     * Get a user using an Amazon ID (Directed ID)
     * @param directedId The Amazon ID (a.k.a. The Directed ID)
     * @param callback The callback to fire when the user has been fetched
     */
    void getUserByAmazonId(String directedId, IUserIPCCallback callback) throws RemoteException;

    /**
     * The account id is a plain int, written with writeInt and read with readInt, so it crosses
     * the wire unchanged with no null case, unlike the string ids.
     */
    void getUserByAndroidId(int accountId, IUserIPCCallback callback) throws RemoteException;

    /**
     * Add a user to the H2 database
     * @param directedId should be the Directed Id of the calling client
     * @param userData is the information about the user in <link>UserMetadata</link> form
     * @param callback is a callback to fire with result of the User fetched/added
     */
    void addUser(String directedId, UserMetadata userData, IUserIPCCallback callback) throws RemoteException;

    /**
     * Update a user in the H2 database
     * @param directedId should be the Directed Id of the calling client
     * @param user is the information about the user in AmazonUser form
     * @param callback is a callback to fire with result of the User fetched/added
     */
    void updateUser(String directedId, AmazonUser user, IUserIPCCallback callback) throws RemoteException;

    /**
     * Three strings are sent in the order directedId, accountAlias, secureToken; the Stub reads
     * them back positionally, so swapping two of them in a caller goes undetected by the
     * transport.
     */
    void addWarmUser(String directedId, String accountAlias,
                     String secureToken, IUserIPCCallback callback) throws RemoteException;

    /**
     * Reports only a status through IStatusIPCCallback rather than a user object.
     */
    void syncHouseholdFromCloud(String directedId, IStatusIPCCallback callback) throws RemoteException;

    /**
     * Either filter may be null; the Proxy then writes a 0 flag in its place, and the Stub passes
     * null to the implementation.
     */
    void getUsers(UserState filterState, HouseholdRole filterRole, IGetUsersIPCCallback callback) throws RemoteException;

    /**
     * Two strings, id then alias, followed by the callback binder.
     */
    void addCloudUserToDevice(String directedId, String accountAlias, IUserIPCCallback callback) throws RemoteException;

    /**
     * Same wire layout as addWarmUser (three strings and a user callback) but carried under its
     * own transaction code.
     */
    void addCloudAdultToDevice(String directedId, String accountAlias, String secureToken, IUserIPCCallback callback) throws RemoteException;

    /**
     * The first argument is the account alias. deletedData travels as an int.
     */
    void removeUserFromDevice(String accountAlias, boolean deletedData, IUserIPCCallback callback) throws RemoteException;

    /**
     * Two strings, id then alias; the Stub reads them in that order.
     */
    void removeUserFromHousehold(String directedId, String accountAlias, IUserIPCCallback callback) throws RemoteException;

    /**
     * Strings travel in the order directedId, password, accountAlias, so the password sits between
     * the id and the alias on the wire.
     */
    void registerPendingUser(String directedId, String password, String accountAlias, IUserIPCCallback callback) throws RemoteException;

    /**
     * The token type is a nullable parcelable and is flagged like the other parcelables, after
     * both strings.
     */
    void registerPendingUserWithToken(String directedId, String secureToken, TokenType tokenType, IUserIPCCallback callback) throws RemoteException;

    /**
     * The user parcelable may be null and is flagged with a leading int on the wire.
     */
    void addAndroidAccount(String directedId, AmazonUser user, IUserIPCCallback callback) throws RemoteException;

    /**
     * Same layout as addAndroidAccount under a different transaction code.
     */
    void removeAndroidAccount(String directedId, AmazonUser user, IUserIPCCallback callback) throws RemoteException;

    /**
     * The flagged user sits between the two strings, so the token string is read only after the
     * user flag and any user body.
     */
    void registerUserWithExistingAndroidId(String directedId, AmazonUser user, String token, IUserIPCCallback callback) throws RemoteException;

    /**
     * Requests the peek results for the users matching the given filters.
     * @param filterState the users requested by giving filterState.
     * @param filterRole the users requested by giving role.
     * @param callback will contain the returned peek results
     */
    void getPeekResult(UserState filterState, HouseholdRole filterRole, IGetUsersIPCCallback callback) throws RemoteException;

    /**
     * Three strings in the order directedId, userAlias, password.
     */
    void peekHousehold(String directedId, String userAlias, String password, IUserIPCCallback callback) throws RemoteException;

    /**
     * Takes only the id and reports a status through IStatusIPCCallback.
     */
    void syncSharedBenefits(String directedId, IStatusIPCCallback callback) throws RemoteException;

    /**
     * Takes only a callback; the Stub handles this case with an inline callback conversion instead
     * of a helper call.
     */
    void getSharedBenefits(IGetSharedBenefitsIPCCallback callback) throws RemoteException;

    /**
     * The beneficiary list is written as a typed list, so a null list and an empty list stay
     * distinct on the wire.
     */
    void setSharingBenefits(String directedId, List<Beneficiary> beneficiariesTo, IStatusIPCCallback callback) throws RemoteException;

    /**
     * Same layout as setSharingBenefits under its own transaction code.
     */
    void removeSharedBenefits(String directedId, List<Beneficiary> beneficiariesTo, IStatusIPCCallback callback) throws RemoteException;

    /**
     * The only argument is the callback binder.
     */
    void leaveHousehold(IUserIPCCallback callback) throws RemoteException;

    /**
     * The only argument is the callback binder.
     */
    void downloadAvatars(IUserIPCCallback callback) throws RemoteException;

    /**
     * The filters are encoded exactly as for getUsers; only the callback type and transaction code
     * differ.
     */
    void getUsersBlocking(UserState filterState, HouseholdRole filterRole, IGetUsersBlockingIPCCallback callback) throws RemoteException;

    /**
     * The only argument is the callback binder.
     */
    void getHouseholdAgreements(IGetHouseholdAgreementsIPCCallback callback) throws RemoteException;

    /**
     * The map is untyped: keys and values travel through Parcel.writeMap and come back from
     * readHashMap as a HashMap.
     */
    void setAgreementStatus(Map state, IStatusIPCCallback callback) throws RemoteException;

    /**
     * Two strings followed by two flagged filters, the longest layout in this interface.
     */
    void addUserWithMergePreview(String directedId, String secureToken, UserState filterState, HouseholdRole filterRole, IGetUsersIPCCallback callback) throws RemoteException;

    /**
     * Server-side base class: a concrete subclass supplies the 28 method bodies, and onTransact
     * maps each incoming transaction code to one of them.
     */
    abstract static class Stub extends Binder implements IH2ClientService {
        /**
         * Interface token: every Proxy call writes it first and every method case in onTransact
         * checks it, and asInterface uses it as the key for a local lookup; changing it breaks any
         * peer built with the old value.
         */
        private static final String DESCRIPTOR = "com.amazon.alta.h2shared.aidl.IH2ClientService";
        /**
         * Transaction codes, one per method, numbered 1 through 28 in declaration order. The Proxy
         * sends the same constant that the Stub switches on, so renumbering or reusing a code
         * breaks any peer built against the old table.
         */
        static final int TRANSACTION_getUserByAmazonId = 1;
        static final int TRANSACTION_getUserByAndroidId = 2;
        static final int TRANSACTION_addUser = 3;
        static final int TRANSACTION_updateUser = 4;
        static final int TRANSACTION_addWarmUser = 5;
        static final int TRANSACTION_syncHouseholdFromCloud = 6;
        static final int TRANSACTION_getUsers = 7;
        static final int TRANSACTION_addCloudUserToDevice = 8;
        static final int TRANSACTION_addCloudAdultToDevice = 9;
        static final int TRANSACTION_removeUserFromDevice = 10;
        static final int TRANSACTION_removeUserFromHousehold = 11;
        static final int TRANSACTION_registerPendingUser = 12;
        static final int TRANSACTION_registerPendingUserWithToken = 13;
        static final int TRANSACTION_addAndroidAccount = 14;
        static final int TRANSACTION_removeAndroidAccount = 15;
        static final int TRANSACTION_registerUserWithExistingAndroidId = 16;
        static final int TRANSACTION_getPeekResult = 17;
        static final int TRANSACTION_peekHousehold = 18;
        static final int TRANSACTION_syncSharedBenefits = 19;
        static final int TRANSACTION_getSharedBenefits = 20;
        static final int TRANSACTION_setSharingBenefits = 21;
        static final int TRANSACTION_removeSharedBenefits = 22;
        static final int TRANSACTION_leaveHousehold = 23;
        static final int TRANSACTION_downloadAvatars = 24;
        static final int TRANSACTION_getUsersBlocking = 25;
        static final int TRANSACTION_getHouseholdAgreements = 26;
        static final int TRANSACTION_setAgreementStatus = 27;
        static final int TRANSACTION_addUserWithMergePreview = 28;

        /**
         * Cast an IBinder object into an com.amazon.alta.h2shared.aidl.IH2ClientService interface,
         * generating a proxy if needed.
         */
        public static IH2ClientService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before using it.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder has an owner attached
            // under DESCRIPTOR; a binder from another process returns null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local owner of some other type fails the instanceof test and falls through to the
            // Proxy path, so it is never cast wrongly.
            if (((iin != null) && (iin instanceof IH2ClientService))) {
                return ((IH2ClientService) iin);
            }
            // Each call to asInterface on a remote binder builds a fresh Proxy; the Proxy only
            // wraps the binder, so repeated wrapping reaches the same remote object.
            return new Stub.Proxy(obj);
        }

        /**
         * Each method case checks the token, reads arguments in exactly the order the matching
         * Proxy method wrote them, calls the implementation and returns true. Nothing is written
         * to reply in those cases, because every Proxy call is sent one-way and expects no answer.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                // INTERFACE_TRANSACTION is the binder framework's query for a binder's descriptor;
                // writing DESCRIPTOR into reply lets a peer learn which interface this object
                // implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                case TRANSACTION_getUserByAmazonId:
                    // enforceInterface throws if the token at the head of the parcel does not
                    // match DESCRIPTOR, so a parcel built for another interface is rejected before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the string is read before the
                    // callback binder, mirroring the Proxy's write order; the callback binder is
                    // always the last field.
                    getUserByAmazonId(data.readString(), IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_getUserByAndroidId:
                    data.enforceInterface(DESCRIPTOR);
                    // readInt pairs with the Proxy's writeInt for the account id.
                    getUserByAndroidId(data.readInt(), IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_addUser:
                    data.enforceInterface(DESCRIPTOR);
                    // The int read before the UserMetadata is a presence flag: 0 means the Proxy
                    // sent null and no body follows, any other value means CREATOR reads a body.
                    // For example, a null userData arrives as token, string, 0, binder.
                    addUser(data.readString(), data.readInt() != 0 ? UserMetadata.CREATOR.createFromParcel(data) : null, IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_updateUser:
                    data.enforceInterface(DESCRIPTOR);
                    // Same presence-flag pattern for AmazonUser; if the flag is 0, the next field
                    // read is the callback binder.
                    updateUser(data.readString(), (data.readInt() != 0) ? AmazonUser.CREATOR.createFromParcel(data) : null, IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_addWarmUser:
                    data.enforceInterface(DESCRIPTOR);
                    // The three readString calls yield directedId, accountAlias and secureToken in
                    // that order because of left-to-right argument evaluation.
                    addWarmUser(data.readString(), data.readString(), data.readString(), IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_syncHouseholdFromCloud:
                    data.enforceInterface(DESCRIPTOR);
                    // Converts the binder into a status callback rather than a user callback,
                    // matching the parameter type.
                    syncHouseholdFromCloud(data.readString(), IStatusIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_getUsers:
                    data.enforceInterface(DESCRIPTOR);
                    // Two flagged parcelables in a row: each flag is consumed just before its own
                    // body. For example, state null and role present reads 0, then 1 followed by
                    // the role body, then the binder.
                    getUsers((data.readInt() != 0) ? UserState.CREATOR.createFromParcel(data) : null, (data.readInt() != 0) ? HouseholdRole.CREATOR.createFromParcel(data) : null, IGetUsersIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_addCloudUserToDevice:
                    data.enforceInterface(DESCRIPTOR);
                    // Two strings, id then alias, then the callback binder.
                    addCloudUserToDevice(data.readString(), data.readString(), IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_addCloudAdultToDevice:
                    data.enforceInterface(DESCRIPTOR);
                    // Three strings, then the callback binder, in the same order as addWarmUser.
                    addCloudAdultToDevice(data.readString(), data.readString(), data.readString(), IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_removeUserFromDevice:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int becomes true; the Proxy writes 1 for true and 0 for false,
                    // so the boolean survives the round trip.
                    removeUserFromDevice(data.readString(), (0 != data.readInt()), IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_removeUserFromHousehold:
                    data.enforceInterface(DESCRIPTOR);
                    // Two strings read in id, alias order.
                    removeUserFromHousehold(data.readString(), data.readString(), IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_registerPendingUser:
                    data.enforceInterface(DESCRIPTOR);
                    // The second string read is the password and the third the alias, matching the
                    // Proxy's write order.
                    registerPendingUser(data.readString(), data.readString(), data.readString(), IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_registerPendingUserWithToken:
                    data.enforceInterface(DESCRIPTOR);
                    // Two strings, then the flagged TokenType, then the binder; a 0 flag passes a
                    // null token type to the implementation.
                    registerPendingUserWithToken(data.readString(), data.readString(), (data.readInt() != 0) ? TokenType.CREATOR.createFromParcel(data) : null, IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_addAndroidAccount:
                    data.enforceInterface(DESCRIPTOR);
                    // Flagged AmazonUser after the id string.
                    addAndroidAccount(data.readString(), (data.readInt() != 0) ? AmazonUser.CREATOR.createFromParcel(data) : null, IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_removeAndroidAccount:
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as addAndroidAccount under its own code.
                    removeAndroidAccount(data.readString(), (data.readInt() != 0) ? AmazonUser.CREATOR.createFromParcel(data) : null, IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_registerUserWithExistingAndroidId:
                    data.enforceInterface(DESCRIPTOR);
                    // The token string is read after the flagged user, so a 0 flag moves straight
                    // on to the token.
                    registerUserWithExistingAndroidId(data.readString(), (data.readInt() != 0) ? AmazonUser.CREATOR.createFromParcel(data) : null, data.readString(), IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_getPeekResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Identical layout to getUsers; only the code and the target method differ.
                    getPeekResult((data.readInt() != 0) ? UserState.CREATOR.createFromParcel(data) : null, (data.readInt() != 0) ? HouseholdRole.CREATOR.createFromParcel(data) : null, IGetUsersIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_peekHousehold:
                    data.enforceInterface(DESCRIPTOR);
                    // Three strings read as id, alias, password.
                    peekHousehold(data.readString(), data.readString(), data.readString(), IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_syncSharedBenefits:
                    data.enforceInterface(DESCRIPTOR);
                    // Id string then a status callback.
                    syncSharedBenefits(data.readString(), IStatusIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_getSharedBenefits: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback conversion is written out inline. A null binder gives a null
                    // callback, a binder with a local owner under the callback's descriptor is
                    // cast directly, and any other binder is wrapped in that callback's Proxy.
                    IBinder benefitsBinder = data.readStrongBinder();
                    IGetSharedBenefitsIPCCallback benefitsCallback;
                    if (benefitsBinder == null) {
                        benefitsCallback = null;
                    } else {
                        // This string must equal the descriptor that the callback's own Stub
                        // registers; if they differ, a callback from the same process is wrapped
                        // in a Proxy instead of being cast.
                        IInterface local = benefitsBinder.queryLocalInterface("com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback");
                        benefitsCallback = (local != null && local instanceof IGetSharedBenefitsIPCCallback)
                                ? (IGetSharedBenefitsIPCCallback) local
                                : new IGetSharedBenefitsIPCCallback.Stub.Proxy(benefitsBinder);
                    }
                    // The implementation may receive a null callback when the client sent none.
                    getSharedBenefits(benefitsCallback);
                    result = true;
                    break;
                }
                case TRANSACTION_setSharingBenefits:
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList reads the count and elements written by writeTypedList,
                    // building a new ArrayList, or returning null when the Proxy wrote a null
                    // list.
                    setSharingBenefits(data.readString(), data.createTypedArrayList(Beneficiary.CREATOR), IStatusIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_removeSharedBenefits:
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as setSharingBenefits.
                    removeSharedBenefits(data.readString(), data.createTypedArrayList(Beneficiary.CREATOR), IStatusIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_leaveHousehold:
                    data.enforceInterface(DESCRIPTOR);
                    // The body is the token followed by a single binder.
                    leaveHousehold(IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_downloadAvatars:
                    data.enforceInterface(DESCRIPTOR);
                    // Same single-binder layout as leaveHousehold.
                    downloadAvatars(IUserIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_getUsersBlocking: {
                    data.enforceInterface(DESCRIPTOR);
                    // The filters are read into locals first so that both flags and bodies are
                    // consumed before the binder, keeping the Proxy's order.
                    UserState filterState = (data.readInt() != 0) ? UserState.CREATOR.createFromParcel(data) : null;
                    HouseholdRole filterRole = (data.readInt() != 0) ? HouseholdRole.CREATOR.createFromParcel(data) : null;
                    // The callback binder is the last field, after both filters.
                    IBinder blockingBinder = data.readStrongBinder();
                    IGetUsersBlockingIPCCallback blockingCallback;
                    if (blockingBinder == null) {
                        blockingCallback = null;
                    } else {
                        // The lookup key must equal the blocking callback's descriptor, for the
                        // same reason as in the shared-benefits case.
                        IInterface local = blockingBinder.queryLocalInterface("com.amazon.alta.h2shared.aidl.getusers.IGetUsersBlockingIPCCallback");
                        blockingCallback = (local != null && local instanceof IGetUsersBlockingIPCCallback)
                                ? (IGetUsersBlockingIPCCallback) local
                                : new IGetUsersBlockingIPCCallback.Stub.Proxy(blockingBinder);
                    }
                    // The filters may be null here when their flags were 0.
                    getUsersBlocking(filterState, filterRole, blockingCallback);
                    result = true;
                    break;
                }
                case TRANSACTION_getHouseholdAgreements: {
                    data.enforceInterface(DESCRIPTOR);
                    // The body is the token followed by a single binder, converted inline like the
                    // shared-benefits callback.
                    IBinder agreementsBinder = data.readStrongBinder();
                    IGetHouseholdAgreementsIPCCallback agreementsCallback;
                    if (agreementsBinder == null) {
                        agreementsCallback = null;
                    } else {
                        // The lookup key must match the agreements callback's descriptor, or a
                        // callback in the same process is proxied.
                        IInterface local = agreementsBinder.queryLocalInterface("com.amazon.alta.h2shared.aidl.gethouseholdagreements.IGetHouseholdAgreementsIPCCallback");
                        agreementsCallback = (local != null && local instanceof IGetHouseholdAgreementsIPCCallback)
                                ? (IGetHouseholdAgreementsIPCCallback) local
                                : new IGetHouseholdAgreementsIPCCallback.Stub.Proxy(agreementsBinder);
                    }
                    // A null callback reaches the implementation when the client sent none.
                    getHouseholdAgreements(agreementsCallback);
                    result = true;
                    break;
                }
                case TRANSACTION_setAgreementStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // readHashMap rebuilds what writeMap wrote, using the class loader of the
                    // runtime Stub subclass to rebuild any Parcelable values, so their classes
                    // must be visible to that loader.
                    setAgreementStatus(data.readHashMap(getClass().getClassLoader()), IStatusIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case TRANSACTION_addUserWithMergePreview:
                    data.enforceInterface(DESCRIPTOR);
                    // Strings first (id, then token), then the state flag and body, then the role
                    // flag and body, then the binder.
                    addUserWithMergePreview(data.readString(), data.readString(), (data.readInt() != 0) ? UserState.CREATOR.createFromParcel(data) : null, (data.readInt() != 0) ? HouseholdRole.CREATOR.createFromParcel(data) : null, IGetUsersIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                default:
                    // Unknown codes are passed to Binder.onTransact, which handles the framework's
                    // own codes and returns false for anything else.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

        /**
         * Client side: wraps a remote binder and turns each interface call into a one-way
         * transaction built in a pooled Parcel.
         */
        private static final class Proxy implements IH2ClientService {
            /**
             * The only state kept by the Proxy; every call transacts on this binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so passing this Proxy to another binder call hands
                // over the original remote object, not a new one.
                return mRemote;
            }

            /**
             * Get a user using an Amazon ID (Directed ID)
             * @param directedId The Amazon ID (a.k.a. The Directed ID)
             * @param callback The callback to fire when the user has been fetched
             */
            @Override
            public void getUserByAmazonId(String directedId, IUserIPCCallback callback) throws RemoteException {
                // Parcel.obtain takes a pooled parcel; the finally block returns it with recycle
                // even when transact throws, and it must not be used after that.
                Parcel _data = Parcel.obtain();
                // No reply parcel is needed: with FLAG_ONEWAY, transact does not wait for the
                // service, so no result comes back.
                Parcel _reply = null;
                try {
                    // The token must come first, because the Stub's enforceInterface checks it
                    // before reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    // A null callback is sent as a null binder; otherwise its binder crosses over
                    // so that the service can call back into this process.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    // Returns without waiting for the service's method to run, but it can still
                    // throw RemoteException, for example DeadObjectException when the remote
                    // process has died.
                    mRemote.transact(Stub.TRANSACTION_getUserByAmazonId, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getUserByAndroidId(int accountId, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeInt pairs with readInt in the Stub; there is no null case for a
                    // primitive id.
                    _data.writeInt(accountId);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_getUserByAndroidId, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Add a user to the H2 database
             * @param directedId should be the Directed Id of the calling client
             * @param userData is the information about the user in <link>UserMetadata</link> form
             * @param callback is a callback to fire with result of the User fetched/added
             */
            @Override
            public void addUser(String directedId, UserMetadata userData, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    // Presence flag: 1 followed by the parcelable's own fields, or just 0 for
                    // null. The Stub reads this flag before deciding whether to call CREATOR.
                    if (userData != null) {
                        _data.writeInt(1);
                        // Flags 0 means no special write options; the body is written inline right
                        // after the flag.
                        userData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_addUser, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Update a user in the H2 database
             * @param directedId should be the Directed Id of the calling client
             * @param user is the information about the user in AmazonUser form
             * @param callback is a callback to fire with result of the User fetched/added
             */
            @Override
            public void updateUser(String directedId, AmazonUser user, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    // Same flag-and-body encoding for AmazonUser.
                    if (user != null) {
                        _data.writeInt(1);
                        user.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_updateUser, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addWarmUser(String directedId, String accountAlias,
                                    String secureToken, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The strings are written in the same order that the Stub's three readString
                    // calls consume them.
                    _data.writeString(directedId);
                    _data.writeString(accountAlias);
                    _data.writeString(secureToken);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_addWarmUser, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void syncHouseholdFromCloud(String directedId, IStatusIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_syncHouseholdFromCloud, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getUsers(UserState filterState, HouseholdRole filterRole, IGetUsersIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The state flag and body are written before the role, so the Stub reads them
                    // in that order. For example, both filters null gives token, 0, 0, binder.
                    if (filterState != null) {
                        _data.writeInt(1);
                        filterState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (filterRole != null) {
                        _data.writeInt(1);
                        filterRole.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_getUsers, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addCloudUserToDevice(String directedId, String accountAlias, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    _data.writeString(accountAlias);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_addCloudUserToDevice, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addCloudAdultToDevice(String directedId, String accountAlias, String secureToken, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    _data.writeString(accountAlias);
                    _data.writeString(secureToken);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_addCloudAdultToDevice, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void removeUserFromDevice(String accountAlias, boolean deletedData, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(accountAlias);
                    // true becomes 1 and false becomes 0; the Stub treats any nonzero value as
                    // true.
                    _data.writeInt(!deletedData ? 0 : 1);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_removeUserFromDevice, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void removeUserFromHousehold(String directedId, String accountAlias, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    _data.writeString(accountAlias);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_removeUserFromHousehold, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerPendingUser(String directedId, String password, String accountAlias, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    // The password is written second, between the id and the alias.
                    _data.writeString(password);
                    _data.writeString(accountAlias);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_registerPendingUser, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerPendingUserWithToken(String directedId, String secureToken, TokenType tokenType, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    _data.writeString(secureToken);
                    // The token type is flagged after both strings.
                    if (tokenType != null) {
                        _data.writeInt(1);
                        tokenType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_registerPendingUserWithToken, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addAndroidAccount(String directedId, AmazonUser user, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    // Flagged user after the id string.
                    if (user != null) {
                        _data.writeInt(1);
                        user.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_addAndroidAccount, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void removeAndroidAccount(String directedId, AmazonUser user, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    // Same encoding as addAndroidAccount.
                    if (user != null) {
                        _data.writeInt(1);
                        user.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_removeAndroidAccount, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerUserWithExistingAndroidId(String directedId, AmazonUser user, String token, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    // The user flag and body come before the token string, which the Stub reads in
                    // that same order.
                    if (user != null) {
                        _data.writeInt(1);
                        user.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written after the user block, so it lands at the position the Stub reads it
                    // from whether the user was null or not.
                    _data.writeString(token);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_registerUserWithExistingAndroidId, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Requests the peek results for the users matching the given filters.
             * @param filterState the users requested by giving filterState.
             * @param filterRole the users requested by giving role.
             * @param callback will contain the returned peek results
             */
            @Override
            public void getPeekResult(UserState filterState, HouseholdRole filterRole, IGetUsersIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same filter encoding as getUsers, under the getPeekResult code.
                    if (filterState != null) {
                        _data.writeInt(1);
                        filterState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (filterRole != null) {
                        _data.writeInt(1);
                        filterRole.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_getPeekResult, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void peekHousehold(String directedId, String userAlias, String password, IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The strings are written in the order id, alias, password.
                    _data.writeString(directedId);
                    _data.writeString(userAlias);
                    _data.writeString(password);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_peekHousehold, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void syncSharedBenefits(String directedId, IStatusIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The id string precedes the status callback binder.
                    _data.writeString(directedId);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_syncSharedBenefits, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getSharedBenefits(IGetSharedBenefitsIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The body is just the token and this binder; the Stub's inline conversion
                    // turns the binder back into a callback.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_getSharedBenefits, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setSharingBenefits(String directedId, List<Beneficiary> beneficiariesTo, IStatusIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    // writeTypedList writes the element count then each element, or -1 for a null
                    // list, which the Stub's createTypedArrayList turns back into a list or null.
                    _data.writeTypedList(beneficiariesTo);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_setSharingBenefits, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void removeSharedBenefits(String directedId, List<Beneficiary> beneficiariesTo, IStatusIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(directedId);
                    // Same list encoding as setSharingBenefits.
                    _data.writeTypedList(beneficiariesTo);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_removeSharedBenefits, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void leaveHousehold(IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback binder follows the token.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_leaveHousehold, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void downloadAvatars(IUserIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback binder follows the token.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_downloadAvatars, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getUsersBlocking(UserState filterState, HouseholdRole filterRole, IGetUsersBlockingIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The filters are encoded exactly as in getUsers.
                    if (filterState != null) {
                        _data.writeInt(1);
                        filterState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (filterRole != null) {
                        _data.writeInt(1);
                        filterRole.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    // Sent with FLAG_ONEWAY like the other calls, so this method returns without
                    // waiting for the service; the users arrive through the
                    // IGetUsersBlockingIPCCallback.
                    mRemote.transact(Stub.TRANSACTION_getUsersBlocking, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getHouseholdAgreements(IGetHouseholdAgreementsIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback binder follows the token.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_getHouseholdAgreements, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setAgreementStatus(Map state, IStatusIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap writes each entry with its value's type, and the Stub's readHashMap
                    // rebuilds it; values must be types that Parcel can write.
                    _data.writeMap(state);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_setAgreementStatus, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addUserWithMergePreview(String directedId, String secureToken, UserState filterState, HouseholdRole filterRole, IGetUsersIPCCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The two strings come before both filter flags, matching the Stub's read
                    // order for this code.
                    _data.writeString(directedId);
                    _data.writeString(secureToken);
                    // The state flag and body, then the role flag and body, follow the same
                    // encoding as getUsers.
                    if (filterState != null) {
                        _data.writeInt(1);
                        filterState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (filterRole != null) {
                        _data.writeInt(1);
                        filterRole.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    // As with every other method, this is one-way: the merge preview is delivered
                    // only through the IGetUsersIPCCallback.
                    mRemote.transact(Stub.TRANSACTION_addUserWithMergePreview, _data, _reply, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
