/*
 * Drives the household and kids' client libraries under Robolectric against the services that
 * Device.setUp binds. Every callback answer is collected in mResults in arrival order, and each
 * test reads the answers back by index. Tests that need a failing service rebind the intent
 * through Device.bind before the first call, so the client connects to that binder instead.
 * Device.settle follows the calls because answers come back through the main looper, and keep also
 * checks the thread. The last test builds responses by hand and sends them through the callback
 * proxies, wrapping each client binder with remote so that the call is parcelled.
 */
package com.amazon.alta.h2contracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.alta.h2shared.aidl.gethouseholdagreements.GetHouseholdAgreementsResponse;
import com.amazon.alta.h2shared.aidl.gethouseholdagreements.IGetHouseholdAgreementsIPCCallback;
import com.amazon.alta.h2shared.aidl.getsharedbenefits.GetSharedBenefitsResponse;
import com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.h2settingsfortablet.Device;
import com.amazon.tahoe.service.aidl.getsubscriptionplandetails.PlanDetailsResponse;
import com.amazon.tahoe.service.api.FreeTimeAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The household and kids' clients bound to their services as the app binds them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientLibrariesTest {
    /**
     * Answers in the order the callbacks ran. The tests index into this list, so a call that
     * answers twice or not at all shifts every later index and breaks the casts and assertions.
     */
    private final List<Object> mResults = new ArrayList<>();
    private H2HouseholdManager mHousehold;
    private FreeTimeAPI mKids;

    /**
     * Device.setUp must run before the clients are built, because it binds the services and clears
     * the ConnectionManager singletons. Without it, no connection from an earlier test's
     * application is reused.
     */
    @Before
    public void setUp() {
        Device.setUp();
        mHousehold = new H2HouseholdManager(RuntimeEnvironment.getApplication());
        mKids = new FreeTimeAPI(RuntimeEnvironment.getApplication());
    }

    /**
     * Single callback target for every request. It fails the test unless the answer arrives on the
     * main looper's thread, then records the answer.
     */
    private void keep(final Object response) {
        assertTrue("answered on the main thread", Looper.getMainLooper().isCurrentThread());
        mResults.add(response);
    }

    @Test
    public void membersRolesStatesAndErrorCodesCrossTheParcels() {
        // Passes no state and no role filter, so every member comes back. Settling before the next
        // calls makes this answer land at index 0.
        mHousehold.getUsers(null, null, this::keep);
        Device.settle();
        mHousehold.getUsers(UserState.DEVICE, HouseholdRole.CHILD, this::keep);
        // The three calls below are queued together and settled once. Their answers are read at
        // indexes 1, 2 and 3, so the test relies on them arriving in call order.
        mHousehold.addUser(null, new UserMetadata(HouseholdRole.CHILD, UserExperience.KFT, "sam",
                null, null, null, null, null), response -> keep(response));
        mKids.getSubscriptionPlanDetails("amzn1.account.OWNER", response -> keep(response));
        Device.settle();

        final List<AmazonUser> all = ((GetUsersResponse) mResults.get(0)).getHouseholdMembers();
        assertEquals(2, all.size());
        assertEquals(HouseholdRole.ADULT, all.get(0).getRole());
        // getAndroidId returns an Integer, so the expected value is boxed to match
        // assertEquals(Object, Object).
        assertEquals(Integer.valueOf(0), all.get(0).getAndroidId());
        assertEquals(UserState.DEVICE, all.get(0).getState());
        final List<AmazonUser> children = ((GetUsersResponse) mResults.get(1)).getHouseholdMembers();
        assertEquals(1, children.size());
        assertEquals("amzn1.account.CHILD1", children.get(0).getDirectedId());
        // The service answers the add with DUPLICATE_CHILD_ADDED. The check is that the failure
        // flag and the error enum both survive the response parcel.
        final UserResponse added = (UserResponse) mResults.get(2);
        assertFalse(added.succeeded());
        assertEquals(HouseholdError.DUPLICATE_CHILD_ADDED, added.getErrorCode());
        final PlanDetailsResponse plan = (PlanDetailsResponse) mResults.get(3);
        assertTrue(plan.succeeded());
        assertTrue(plan.isEnabled());
    }

    @Test
    public void aServiceThatDiesMidCallAnswersWithTheDeathResponse() {
        // Both intents are rebound before any call, so each client's first bind reaches a
        // DyingService rather than the services from setUp.
        Device.bind(Device.HOUSEHOLD_ACTION, Device.HOUSEHOLD, new DyingService());
        Device.bind(Device.KIDS_ACTION, Device.KIDS, new DyingService());
        // DyingService fires the linked death recipient inside the transaction. The client then
        // answers with its death response, whose message names the method that was being called.
        mHousehold.getUsers(null, HouseholdRole.ADULT, this::keep);
        Device.settle();
        mKids.getSubscriptionPlanDetails("amzn1.account.CHILD1", response -> keep(response));
        Device.settle();

        // Read as the shared H2Response type, since only the success flag and the message are
        // checked.
        final H2Response users = (H2Response) mResults.get(0);
        assertFalse(users.succeeded());
        assertEquals("Binder died in call to getUsers.", users.getMessage());
        assertFalse(((PlanDetailsResponse) mResults.get(1)).succeeded());
    }

    @Test
    public void aServiceCallThatFailsAnswersWithTheDeathResponse() {
        // This binder throws DeadObjectException from every transaction and never calls a death
        // recipient. The client takes its failed-call path, which is expected to give the same
        // death response.
        Device.bind(Device.HOUSEHOLD_ACTION, Device.HOUSEHOLD, new Binder() {
            @Override
            protected boolean onTransact(final int code, final Parcel data, final Parcel reply,
                                         final int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        });
        // The first call binds on a background thread; the second finds the service connected.
        mHousehold.getUsers(null, HouseholdRole.ADULT, this::keep);
        Device.settle();
        // This second call goes over the connection that is already established. A size of 2
        // proves that each call answered exactly once.
        mHousehold.getHouseholdAgreements(this::keep);
        Device.settle();

        assertEquals(2, mResults.size());
        assertEquals("Binder died in call to getUsers.", ((H2Response) mResults.get(0)).getMessage());
        assertFalse(((H2Response) mResults.get(1)).succeeded());
    }

    @Test
    public void aHiddenChildStaysTheSameUser() {
        // Reads the child while it is shown, then hides it with removeUserFromDevice(..., false).
        // The second answer carries the same user in the CLOUD state.
        mHousehold.getUser("amzn1.account.CHILD1", this::keep);
        Device.settle();
        mHousehold.removeUserFromDevice("amzn1.account.CHILD1", false, this::keep);
        Device.settle();

        final AmazonUser shown = ((UserResponse) mResults.get(0)).getUser();
        final AmazonUser hidden = ((UserResponse) mResults.get(1)).getUser();
        assertEquals(UserState.CLOUD, hidden.getState());
        // HashSet membership uses hashCode and equals. This checks that the hidden copy equals the
        // shown one even though its state differs.
        assertTrue(new HashSet<>(Collections.singleton(shown)).contains(hidden));
    }

    @Test
    public void responsesThatAServiceFillsReachTheClient() throws RemoteException {
        // The stub lives in this process, so asInterface on its own binder would return the local
        // object and skip parcelling. For that reason the binder goes through remote first.
        final IGetHouseholdAgreementsIPCCallback agreementsClient =
                new IGetHouseholdAgreementsIPCCallback.Stub() {
                    @Override
                    public void onResult(final GetHouseholdAgreementsResponse response) {
                        mResults.add(response);
                    }
                };
        final GetHouseholdAgreementsResponse agreements = new GetHouseholdAgreementsResponse();
        // The agreements map is filled in place through its getter before the response is sent.
        agreements.getHouseholdAgreementsMap().put("CONTENT", true);
        // asInterface on the wrapping binder finds no local interface and builds a proxy. The
        // proxy writes the response into a Parcel, and the stub reads it back.
        IGetHouseholdAgreementsIPCCallback.Stub.asInterface(remote(agreementsClient.asBinder()))
                .onResult(agreements);

        final IGetSharedBenefitsIPCCallback benefitsClient = new IGetSharedBenefitsIPCCallback.Stub() {
            @Override
            public void onResult(final GetSharedBenefitsResponse response) {
                mResults.add(response);
            }
        };
        // Builds a Beneficiary from a hand-written parcel holding a string and then an int. The
        // parcel is rewound to position 0 because createFromParcel reads from the current
        // position.
        final Parcel beneficiary = Parcel.obtain();
        beneficiary.writeString("amzn1.account.PARTNER");
        beneficiary.writeInt(0);
        beneficiary.setDataPosition(0);
        final GetSharedBenefitsResponse benefits = new GetSharedBenefitsResponse();
        benefits.setBeneficiaries(Collections.singletonList(Beneficiary.CREATOR.createFromParcel(beneficiary)));
        // Here the Proxy is built directly instead of through asInterface. In both cases the
        // response crosses a Parcel.
        new IGetSharedBenefitsIPCCallback.Stub.Proxy(remote(benefitsClient.asBinder())).onResult(benefits);

        assertEquals(Collections.singletonMap("CONTENT", true),
                ((GetHouseholdAgreementsResponse) mResults.get(0)).getHouseholdAgreementsMap());
        assertEquals(1, ((GetSharedBenefitsResponse) mResults.get(1)).getBeneficiaries().size());
    }

    /** Hides a client's local interface, so that a service reaches it as across processes. */
    private static IBinder remote(final IBinder client) {
        // A plain Binder has no attached interface, so callers build a proxy for it. Each
        // transaction is forwarded to the client's own binder with the same code, parcels and
        // flags.
        return new Binder() {
            @Override
            protected boolean onTransact(final int code, final Parcel data, final Parcel reply,
                                         final int flags) throws RemoteException {
                return client.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * A service whose process dies as soon as it is called.
     */
    private static final class DyingService extends Binder {
        /**
         * Set by linkToDeath, which the client has to call before any transaction, because
         * onTransact dereferences it.
         */
        private DeathRecipient mRecipient;

        @Override
        public void linkToDeath(final DeathRecipient recipient, final int flags) {
            mRecipient = recipient;
        }

        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply,
                                     final int flags) {
            // Reports the death to the recipient during the call itself, then returns true without
            // writing a reply.
            mRecipient.binderDied();
            return true;
        }
    }
}
