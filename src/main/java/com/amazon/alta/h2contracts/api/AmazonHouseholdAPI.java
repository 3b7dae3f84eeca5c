package com.amazon.alta.h2contracts.api;

import android.content.Context;
import android.os.RemoteException;

import com.amazon.alta.h2contracts.AbstractServiceCallHelper;
import com.amazon.alta.h2contracts.ConnectionManager;
import com.amazon.alta.h2shared.aidl.IH2ClientService;
import com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback;
import com.amazon.alta.h2shared.aidl.gethouseholdagreements.GetHouseholdAgreementsResponse;
import com.amazon.alta.h2shared.aidl.gethouseholdagreements.IGetHouseholdAgreementsIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback;
import com.amazon.alta.h2shared.helpers.AndroidUserHelper;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.helpers.MAPHelper;
import com.amazon.alta.h2shared.helpers.ReflectionHelper;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.IH2Callback;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MultipleAccountManager;

import java.util.Map;

/**
 * Amazon Household Library, a wrapper that forwards household calls to the H2 client service.
 */
public class AmazonHouseholdAPI {
    /**
     * Used as the tag for every failure response built in the getDeathResponse overrides below.
     */
    static final String TAG = Utils.getTag(AmazonHouseholdAPI.class);

    private final ConnectionManager mConnectionManager;
    private final ConfigHelper mConfigHelper;
    private final UserHelper mUserHelper;

    public AmazonHouseholdAPI(Context context) {
        // Only the application context is kept, so the helpers and the connection manager never
        // hold on to an Activity passed in by the caller.
        Context appContext = context.getApplicationContext();

        final MAPAccountManager mapAccountManager = new MAPAccountManager(appContext);
        final MultipleAccountManager multipleAccountManager = new MultipleAccountManager(appContext);
        final CustomerAttributeStore attributeStore = CustomerAttributeStore.getInstance(appContext);
        final MAPHelper mapHelper = new MAPHelper(mapAccountManager, multipleAccountManager, attributeStore);

        final ReflectionHelper reflectionHelper = new ReflectionHelper();
        final AndroidUserHelper androidUserHelper = new AndroidUserHelper(appContext, reflectionHelper);

        // ConfigHelper is built before UserHelper because UserHelper takes it as a constructor
        // argument. Swapping these two lines would pass null.
        mConfigHelper = new ConfigHelper(appContext, androidUserHelper);
        mUserHelper = new UserHelper(mapHelper, androidUserHelper, mConfigHelper);
        // This comes from getInstance rather than a constructor, so every AmazonHouseholdAPI built
        // from the same application receives whatever instance ConnectionManager hands out there.
        mConnectionManager = ConnectionManager.getInstance(appContext);
    }

    /**
     * Gets the user with specific Amazon Id
     * @param directedId The Amazon Id of the user being requested
     * @param callback The callback to be invoked when the user is found or an error occurs
     */
    public final void getUser(final String directedId, final IH2Callback.IUserCallback callback) {
        // Each service call follows the same pattern with three hooks. performServiceCall issues
        // the AIDL call, getIPCCallback builds the binder callback, and getDeathResponse supplies
        // the failure reported if the binder dies. All three must agree on the callback type.
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {
            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                // This cast must match the Stub type returned by getIPCCallback. If any other
                // object is passed here, it throws ClassCastException.
                service.getUserByAmazonId(directedId, (IUserIPCCallback) callback);
            }

            @Override
            public Object getIPCCallback() {
                return new IUserIPCCallback.Stub() {
                    @Override
                    public void onResult(final UserResponse response) throws RemoteException {
                        // AIDL Stub methods run on a binder thread. The response is handed to
                        // postOnMainThread rather than passed to the caller's callback directly.
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public H2Response getDeathResponse() {
                // The message names the method, so a failure caused by a dead binder can be told
                // apart from a failure reported by the service.
                return UserResponse.failure(TAG, "Binder died in call to getUser.");
            }
        };
        // The result, or the death response, reaches the caller only through the callback, because
        // this method returns nothing.
        mConnectionManager.ensureAndCallService(serviceCall);
    }

    /**
     * Synchronizes the household of which this device is a member with the cloud
     * @param agentId the agent id to use for this call.
     * @param callback The callback to be invoked when this is completed.
     */
    protected void syncHouseholdFromCloud (final String agentId, final IH2Callback.IH2StatusCallback callback) {
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {

            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                // Uses the generic status callback, so the result is a plain H2Response rather
                // than a user response.
                service.syncHouseholdFromCloud(agentId, (IStatusIPCCallback) callback);
            }

            @Override
            public Object getIPCCallback() {
                return new IStatusIPCCallback.Stub() {
                    @Override
                    public void onResult(final H2Response response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public H2Response getDeathResponse() {
                return H2Response.failure(TAG, "Binder died in call to syncHouseholdFromCloud.");
            }
        };
        mConnectionManager.ensureAndCallService(serviceCall);
    }

    /**
     * Gets the users of the device.
     * @param state Only users in this state, or null for any state.
     * @param role Only users with this role, or null for any role.
     * @param callback The callback to be invoked with the users or if an error occurs.
     */
    public final void getUsers(final UserState state, final HouseholdRole role,
                               final IH2Callback.IGetUsersCallback callback) {
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {

            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                service.getUsers(state, role, (IGetUsersIPCCallback) callback);
            }

            @Override
            public Object getIPCCallback() {
                return new IGetUsersIPCCallback.Stub() {
                    @Override
                    public void onResult(final GetUsersResponse response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public H2Response getDeathResponse() {
                // Built as a GetUsersResponse rather than through H2Response.failure, so the death
                // path yields the same response type that onResult delivers.
                final GetUsersResponse response = new GetUsersResponse();
                response.setFailed("Binder died in call to getUsers.");
                return response;
            }
        };
        mConnectionManager.ensureAndCallService(serviceCall);
    }

    /**
     * Adds a user to the device.
     * @param agentId The agent id passed to the service.
     * @param metadata The user metadata provided by the UI
     * @param callback The callback to be invoked once the user has been added or if an error occured.
     */
    protected void addUser(final String agentId, final UserMetadata metadata, final IH2Callback.IUserCallback callback) {
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {

            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                service.addUser(agentId, metadata, (IUserIPCCallback) callback);
            }

            @Override
            public Object getIPCCallback() {
                return new IUserIPCCallback.Stub() {
                    @Override
                    public void onResult(final UserResponse response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public H2Response getDeathResponse() {
                return UserResponse.failure(TAG, "Binder died in call to addUser.");
            }
        };
        mConnectionManager.ensureAndCallService(serviceCall);
    }

    /**
     * Adds a warm user to the device.
     * @param agentId The agent id passed to the service.
     * @param directedId The directed id that corresponds to this warm user.
     * @param token The token to use when registering the warm user.
     * @param callback The callback that will be invoked when the add is complete or if an error occurs.
     */
    protected void addWarmUser (final String agentId, final String directedId, final String token, final IH2Callback.IUserCallback callback) {
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {
            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                service.addWarmUser(agentId, directedId, token, (IUserIPCCallback) callback);
            }

            @Override
            public Object getIPCCallback() {
                return new IUserIPCCallback.Stub() {
                    @Override
                    public void onResult(final UserResponse response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public H2Response getDeathResponse() {
                return UserResponse.failure(TAG, "Binder died in call to addWarmUser.");
            }
        };
        mConnectionManager.ensureAndCallService(serviceCall);
    }

    /**
     * Updates the information of an existing User on the device
     * @param agentId The agent id passed to the service.
     * @param user The user object containing updates to be applied to the user
     * @param callback The callback to be invoked when this is completed.
     */
    protected void updateUser(final String agentId, final AmazonUser user, final IH2Callback.IUserCallback callback) {
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {
            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                service.updateUser(agentId, user, (IUserIPCCallback) callback);
            }

            @Override
            public Object getIPCCallback() {
                return new IUserIPCCallback.Stub() {
                    @Override
                    public void onResult(final UserResponse response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public H2Response getDeathResponse() {
                return UserResponse.failure(TAG, "Binder died in call to updateUser.");
            }
        };
        mConnectionManager.ensureAndCallService(serviceCall);
    }

    /**
     * Get household agreements.
     *
     * @param callback The callback to be invoked with the agreements or if an error occurs.
     */
    protected void getHouseholdAgreements(final IH2Callback.IGetHouseholdAgreementsCallback callback) {
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {
            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                service.getHouseholdAgreements((IGetHouseholdAgreementsIPCCallback)callback);
            }

            @Override
            public Object getIPCCallback() {
                return new IGetHouseholdAgreementsIPCCallback.Stub() {
                    @Override
                    public void onResult(final GetHouseholdAgreementsResponse response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public H2Response getDeathResponse() {
                // Built as a GetHouseholdAgreementsResponse for the same reason as in getUsers:
                // the death path and onResult deliver one response type.
                final GetHouseholdAgreementsResponse response = new GetHouseholdAgreementsResponse();
                response.setFailed("Binder died in call to getHouseholdAgreements.");
                return response;
            }
        };
        mConnectionManager.ensureAndCallService(serviceCall);
    }

    /**
     * Set agreement status.
     *
     * @param householdAgreements the Map describing the agreement id and whether it is accepted
     * @param callback The callback to be invoked when the status has been set or if an error occurs.
     */
    protected void setAgreementStatus(final Map<String, Boolean> householdAgreements, final IH2Callback.IH2StatusCallback callback) {
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {
            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                // The map is captured by reference and read only when performServiceCall runs.
                // Changes the caller makes to it before then are what get sent.
                service.setAgreementStatus(householdAgreements, (IStatusIPCCallback)callback);
            }

            @Override
            public Object getIPCCallback() {
                return new IStatusIPCCallback.Stub() {
                    @Override
                    public void onResult(final H2Response response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public H2Response getDeathResponse() {
                return H2Response.failure(TAG, "Binder died in call to setAgreementStatus.");
            }
        };
        mConnectionManager.ensureAndCallService(serviceCall);
    }

    /**
     * Adds a cloud user to the device.
     * @param agentId The agent id passed to the service.
     * @param userId The id of the user to add
     * @param callback The callback to be invoked once the user has been added or if an error occured.
     */
    protected void addCloudUserToDevice(final String agentId, final String userId, final IH2Callback.IUserCallback callback) {
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {

            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                service.addCloudUserToDevice(agentId, userId, (IUserIPCCallback) callback);
            }

            @Override
            public Object getIPCCallback() {
                return new IUserIPCCallback.Stub() {
                    @Override
                    public void onResult(final UserResponse response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public H2Response getDeathResponse() {
                return UserResponse.failure(TAG, "Binder died in call to addCloudUserToDevice.");
            }
        };
        mConnectionManager.ensureAndCallService(serviceCall);
    }

    /**
     * Removes a user from the device.
     * @param userId The id of the user to remove.
     * @param keepData Whether the user's data should be kept.
     * @param callback The callback to be invoked once the user has been removed or if an error occurred.
     */
    protected void removeUserFromDevice(final String userId, final boolean keepData,
                                        final IH2Callback.IUserCallback callback) {
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {

            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                // keepData is passed through unchanged; this wrapper applies no default or check.
                service.removeUserFromDevice(userId, keepData, (IUserIPCCallback) callback);
            }

            @Override
            public Object getIPCCallback() {
                return new IUserIPCCallback.Stub() {
                    @Override
                    public void onResult(final UserResponse response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public H2Response getDeathResponse() {
                return UserResponse.failure(TAG, "Binder died in call to removeUserFromDevice.");
            }
        };
        mConnectionManager.ensureAndCallService(serviceCall);
    }

    /**
     * Removes a user from the household.
     * @param agentId The agent id passed to the service.
     * @param userId The id of the user to be removed.
     * @param callback The callback to be invoked once a user is removed from the household.
     */
    protected void removeUserFromHousehold(final String agentId, final String userId,
                                           final IH2Callback.IUserCallback callback) {
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {

            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                service.removeUserFromHousehold(agentId, userId, (IUserIPCCallback) callback);
            }

            @Override
            public Object getIPCCallback() {
                return new IUserIPCCallback.Stub() {
                    @Override
                    public void onResult(final UserResponse response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public H2Response getDeathResponse() {
                return UserResponse.failure(TAG, "Binder died in call to removeUserFromHousehold.");
            }
        };
        mConnectionManager.ensureAndCallService(serviceCall);
    }

    /**
     * Downloads the avatars that a user can pick from.
     * @param callback The callback to be invoked once the avatars are downloaded or if an error occurs.
     */
    public final void downloadAvatars(final IH2Callback.IUserCallback callback) {
        AbstractServiceCallHelper serviceCall = new AbstractServiceCallHelper(callback) {
            @Override
            public H2Response getDeathResponse() {
                return UserResponse.failure(TAG, "Binder died in call to downloadAvatars.");
            }

            @Override
            public Object getIPCCallback() {
                return new IUserIPCCallback.Stub() {
                    @Override
                    public void onResult(final UserResponse response) throws RemoteException {
                        postOnMainThread(response);
                    }
                };
            }

            @Override
            public void performServiceCall(final IH2ClientService service, final Object callback) throws RemoteException {
                service.downloadAvatars((IUserIPCCallback) callback);
            }
        };

        mConnectionManager.ensureAndCallService(serviceCall);
    }

    public final String getHouseholdId() {
        // Answered locally from ConfigHelper, with no service binding and no callback, unlike
        // every other method in this class.
        return mConfigHelper.getHouseholdId();
    }
}
