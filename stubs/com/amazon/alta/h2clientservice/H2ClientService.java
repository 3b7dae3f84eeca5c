/*
 * Stands in for the household service on the device (component
 * com.amazon.alta.h2clientservice/.H2ClientService). It keeps the household in memory, starting
 * from household-data.json: the members, the agreements and the household id, which it writes to
 * Settings.Global. A household holds at most 2 adults and 4 children. After it adds a child, edits,
 * hides, shows or removes a member it broadcasts com.amazon.alta.HOUSEHOLD_MODIFIED, which the app's
 * screens reload on (after addWarmUser the sign-in screen reloads by itself). Calls that the app
 * never makes answer a failure.
 */
package com.amazon.alta.h2clientservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.IH2ClientService;
import com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback;
import com.amazon.alta.h2shared.aidl.gethouseholdagreements.GetHouseholdAgreementsResponse;
import com.amazon.alta.h2shared.aidl.gethouseholdagreements.IGetHouseholdAgreementsIPCCallback;
import com.amazon.alta.h2shared.aidl.getsharedbenefits.GetSharedBenefitsResponse;
import com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersBlockingResponse;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersBlockingIPCCallback;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.Birthdate;
import com.amazon.alta.h2shared.models.Gender;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.SettingsKey;
import com.amazon.alta.h2shared.models.TokenType;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.FileUtilities;
import com.amazon.alta.h2shared.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The household service's binder. It attaches no local interface, so every call is parcelled
 * through the client's Proxy and this Stub's onTransact, as it would be between processes.
 */
public class H2ClientService extends IH2ClientService.Stub {
    private static final String TAG = Utils.getTag(H2ClientService.class);
    private static final String PACKAGE = "com.amazon.alta.h2clientservice";
    private static final int MAX_ADULTS = 2;
    private static final int MAX_CHILDREN = 4;
    /**
     * Android ids of profiles the service creates start here; 0 is the device owner.
     */
    private static final int FIRST_PROFILE_ID = 10;
    private static final int[] AVATAR_COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA};

    private final Context mContext;
    private final String mHouseholdId;
    private final List<AmazonUser> mUsers = new ArrayList<>();
    private final Map<String, Boolean> mAgreements = new HashMap<>();

    public H2ClientService(final Context context) {
        mContext = context.getApplicationContext();
        final JSONObject data = HouseholdData.load();
        mHouseholdId = data.optString("householdId");
        final JSONArray users = data.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            final JSONObject json = users.optJSONObject(i);
            mUsers.add(user(metadata(json), UserState.valueOf(json.optString("state")),
                    json.optString("directedId"),
                    json.has("androidId") ? Integer.valueOf(json.optInt("androidId")) : null));
        }
        final JSONObject agreements = data.optJSONObject("agreements");
        for (final Iterator<String> keys = agreements.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            mAgreements.put(key, agreements.optBoolean(key));
        }
        writeHouseholdId();
        final File placeholder = new File(FileUtilities.getPlaceholderIconPath());
        if (!placeholder.exists()) {
            writeImage(placeholder, Color.LTGRAY);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized void getUserByAmazonId(final String directedId, final IUserIPCCallback callback)
            throws RemoteException {
        final AmazonUser user = find(directedId);
        reply(callback, user != null ? userResponse(user)
                : userFailure("No member " + directedId, HouseholdError.INVALID_CUSTOMER_ID));
    }

    @Override
    public synchronized void addUser(final String directedId, final UserMetadata userData,
                                     final IUserIPCCallback callback) throws RemoteException {
        final UserResponse response;
        if (userData == null || Utils.isNullOrEmpty(userData.getName())
                || userData.getRole() != HouseholdRole.CHILD) {
            response = userFailure("Only a child with a name is added here.", HouseholdError.UNKNOWN);
        } else if (count(false) >= MAX_CHILDREN) {
            response = userFailure("The household has its children already.",
                    HouseholdError.MAXIMUM_CHILDREN_REACHED);
        } else if (childNamed(userData.getName(), null) != null) {
            response = userFailure("A child is already named " + userData.getName(),
                    HouseholdError.DUPLICATE_CHILD_ADDED);
        } else {
            final UserMetadata metadata = userData.copy();
            keepIcon(metadata);
            final AmazonUser user = user(metadata, UserState.DEVICE,
                    "amzn1.account." + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US),
                    nextAndroidId());
            mUsers.add(user);
            response = userResponse(user);
        }
        reply(callback, response);
        modified(response);
    }

    @Override
    public synchronized void updateUser(final String directedId, final AmazonUser user,
                                        final IUserIPCCallback callback) throws RemoteException {
        final int index = (user == null) ? -1 : mUsers.indexOf(user);
        final UserResponse response;
        if (index < 0) {
            response = userFailure("No such member.", HouseholdError.INVALID_CUSTOMER_ID);
        } else if (!user.getRole().isAdult() && childNamed(user.getName(), user) != null) {
            response = userFailure("A child is already named " + user.getName(),
                    HouseholdError.DUPLICATE_CHILD_UPDATED);
        } else {
            final UserMetadata metadata = user.getUserMetadata();
            keepIcon(metadata);
            mUsers.get(index).setUserMetadata(metadata);
            response = userResponse(mUsers.get(index));
        }
        reply(callback, response);
        modified(response);
    }

    /**
     * Adds a signed-in adult: accountAlias is the account id the sign-in gave. The children of the
     * adult's own household ("members" of the account) come along, not yet on this device.
     */
    @Override
    public synchronized void addWarmUser(final String directedId, final String accountAlias,
                                         final String secureToken, final IUserIPCCallback callback)
            throws RemoteException {
        final JSONObject account = HouseholdData.findAccount("directedId", accountAlias);
        final UserResponse response;
        if (Utils.isNullOrEmpty(accountAlias) || Utils.isNullOrEmpty(secureToken)) {
            response = userFailure("The adult is not signed in.", HouseholdError.UNKNOWN);
        } else if (find(accountAlias) != null) {
            response = userFailure("The adult is in the household already.",
                    HouseholdError.DUPLICATE_ADULT_ADDED);
        } else if (count(true) >= MAX_ADULTS) {
            response = userFailure("The household has its adults already.",
                    HouseholdError.MAXIMUM_ADULTS_REACHED);
        } else if (account == null) {
            response = userFailure("No account " + accountAlias, HouseholdError.INVALID_CUSTOMER_ID);
        } else if (count(true) + 1 + members(account, true).size() > MAX_ADULTS) {
            response = userFailure("The adult's household brings too many adults.",
                    HouseholdError.MAXIMUM_ADULTS_REACHED_ON_MERGE);
        } else if (count(false) + members(account, false).size() > MAX_CHILDREN) {
            response = userFailure("The adult's household brings too many children.",
                    HouseholdError.MAXIMUM_CHILDREN_REACHED_ON_MERGE);
        } else {
            final AmazonUser user = user(metadata(account), UserState.DEVICE, accountAlias,
                    nextAndroidId());
            mUsers.add(user);
            for (final JSONObject child : members(account, false)) {
                mUsers.add(user(metadata(child), UserState.CLOUD, child.optString("directedId"), null));
            }
            response = userResponse(user);
        }
        reply(callback, response);
    }

    @Override
    public synchronized void syncHouseholdFromCloud(final String directedId,
                                                    final IStatusIPCCallback callback)
            throws RemoteException {
        writeHouseholdId();
        if (callback != null) {
            callback.onResult(new H2Response(true, null, null));
        }
    }

    @Override
    public synchronized void getUsers(final UserState filterState, final HouseholdRole filterRole,
                                      final IGetUsersIPCCallback callback) throws RemoteException {
        final List<AmazonUser> users = new ArrayList<>();
        for (final AmazonUser user : mUsers) {
            if ((filterState == null || filterState == user.getState())
                    && (filterRole == null || filterRole == user.getRole())) {
                users.add(user);
            }
        }
        if (callback != null) {
            callback.onResult(unparcel(GetUsersResponse.CREATOR, parcel -> {
                writeSuccess(parcel);
                parcel.writeList(users);
            }));
        }
    }

    @Override
    public synchronized void addCloudUserToDevice(final String directedId, final String accountAlias,
                                                  final IUserIPCCallback callback)
            throws RemoteException {
        final AmazonUser user = find(accountAlias);
        if (user != null && user.getState() == UserState.CLOUD) {
            mUsers.set(mUsers.indexOf(user), user(user.getUserMetadata(), UserState.DEVICE,
                    user.getDirectedId(), nextAndroidId()));
        }
        final UserResponse response = user == null
                ? userFailure("No member " + accountAlias, HouseholdError.INVALID_CUSTOMER_ID)
                : userResponse(find(accountAlias));
        reply(callback, response);
        modified(response);
    }

    /**
     * Hides a child: the profile leaves the device and stays in the household.
     */
    @Override
    public synchronized void removeUserFromDevice(final String accountAlias, final boolean deletedData,
                                                  final IUserIPCCallback callback)
            throws RemoteException {
        final AmazonUser user = find(accountAlias);
        final UserResponse response;
        if (user == null) {
            response = userFailure("No member " + accountAlias, HouseholdError.INVALID_CUSTOMER_ID);
        } else if (user.getRole().isAdult()) {
            response = userFailure("Adults stay on the device.", HouseholdError.UNKNOWN);
        } else {
            final AmazonUser hidden = user(user.getUserMetadata(), UserState.CLOUD,
                    user.getDirectedId(), null);
            mUsers.set(mUsers.indexOf(user), hidden);
            response = userResponse(hidden);
        }
        reply(callback, response);
        modified(response);
    }

    @Override
    public synchronized void removeUserFromHousehold(final String directedId, final String accountAlias,
                                                     final IUserIPCCallback callback)
            throws RemoteException {
        final AmazonUser user = find(accountAlias);
        final UserResponse response;
        if (user == null) {
            response = userFailure("No member " + accountAlias, HouseholdError.INVALID_CUSTOMER_ID);
        } else if (Integer.valueOf(0).equals(user.getAndroidId())) {
            response = userFailure("The device owner stays in the household.", HouseholdError.UNKNOWN);
        } else {
            mUsers.remove(user);
            response = userResponse(user);
        }
        reply(callback, response);
        modified(response);
    }

    /**
     * Writes the avatars into the adult and child avatar directories; names carry a sort order.
     */
    @Override
    public synchronized void downloadAvatars(final IUserIPCCallback callback) throws RemoteException {
        boolean written = true;
        for (final FileUtilities.AppDirectory directory : new FileUtilities.AppDirectory[] {
                FileUtilities.AppDirectory.AVATAR_ADULT, FileUtilities.AppDirectory.AVATAR_CHILD}) {
            final File folder = FileUtilities.getAppDirectory(PACKAGE, directory);
            for (int i = 0; i < AVATAR_COLOURS.length; i++) {
                written &= writeImage(new File(folder,
                        String.format(Locale.US, "%05davatar_%d.png", i + 1, i + 1)), AVATAR_COLOURS[i]);
            }
        }
        reply(callback, written ? userResponse(null)
                : userFailure("The avatars could not be written.", HouseholdError.UNKNOWN));
    }

    @Override
    public synchronized void getHouseholdAgreements(final IGetHouseholdAgreementsIPCCallback callback)
            throws RemoteException {
        if (callback != null) {
            callback.onResult(unparcel(GetHouseholdAgreementsResponse.CREATOR, parcel -> {
                writeSuccess(parcel);
                parcel.writeInt(mAgreements.size());
                for (final Map.Entry<String, Boolean> entry : mAgreements.entrySet()) {
                    parcel.writeString(entry.getKey());
                    parcel.writeByte((byte) (entry.getValue() ? 1 : 0));
                }
            }));
        }
    }

    @Override
    public synchronized void setAgreementStatus(final Map state, final IStatusIPCCallback callback)
            throws RemoteException {
        final H2Response response;
        if (state == null) {
            response = H2Response.failure(TAG, "No agreements given.");
        } else {
            for (final Object entry : state.entrySet()) {
                final Map.Entry<?, ?> agreement = (Map.Entry<?, ?>) entry;
                if (agreement.getKey() instanceof String && agreement.getValue() instanceof Boolean) {
                    mAgreements.put((String) agreement.getKey(), (Boolean) agreement.getValue());
                }
            }
            response = new H2Response(true, null, null);
        }
        if (callback != null) {
            callback.onResult(response);
        }
    }

    // Calls the app never makes.

    @Override
    public void getUserByAndroidId(final int accountId, final IUserIPCCallback callback)
            throws RemoteException {
        reply(callback, unsupported());
    }

    @Override
    public void addCloudAdultToDevice(final String directedId, final String accountAlias,
                                      final String secureToken, final IUserIPCCallback callback)
            throws RemoteException {
        reply(callback, unsupported());
    }

    @Override
    public void registerPendingUser(final String directedId, final String password,
                                    final String accountAlias, final IUserIPCCallback callback)
            throws RemoteException {
        reply(callback, unsupported());
    }

    @Override
    public void registerPendingUserWithToken(final String directedId, final String secureToken,
                                             final TokenType tokenType,
                                             final IUserIPCCallback callback) throws RemoteException {
        reply(callback, unsupported());
    }

    @Override
    public void addAndroidAccount(final String directedId, final AmazonUser user,
                                  final IUserIPCCallback callback) throws RemoteException {
        reply(callback, unsupported());
    }

    @Override
    public void removeAndroidAccount(final String directedId, final AmazonUser user,
                                     final IUserIPCCallback callback) throws RemoteException {
        reply(callback, unsupported());
    }

    @Override
    public void registerUserWithExistingAndroidId(final String directedId, final AmazonUser user,
                                                  final String token,
                                                  final IUserIPCCallback callback)
            throws RemoteException {
        reply(callback, unsupported());
    }

    @Override
    public void getPeekResult(final UserState filterState, final HouseholdRole filterRole,
                              final IGetUsersIPCCallback callback) throws RemoteException {
        if (callback != null) {
            callback.onResult(failed(new GetUsersResponse()));
        }
    }

    @Override
    public void peekHousehold(final String directedId, final String userAlias, final String password,
                              final IUserIPCCallback callback) throws RemoteException {
        reply(callback, unsupported());
    }

    @Override
    public void syncSharedBenefits(final String directedId, final IStatusIPCCallback callback)
            throws RemoteException {
        if (callback != null) {
            callback.onResult(failed(new H2Response()));
        }
    }

    @Override
    public void getSharedBenefits(final IGetSharedBenefitsIPCCallback callback)
            throws RemoteException {
        if (callback != null) {
            callback.onResult(failed(new GetSharedBenefitsResponse()));
        }
    }

    @Override
    public void setSharingBenefits(final String directedId, final List<Beneficiary> beneficiariesTo,
                                   final IStatusIPCCallback callback) throws RemoteException {
        syncSharedBenefits(directedId, callback);
    }

    @Override
    public void removeSharedBenefits(final String directedId, final List<Beneficiary> beneficiariesTo,
                                     final IStatusIPCCallback callback) throws RemoteException {
        syncSharedBenefits(directedId, callback);
    }

    @Override
    public void leaveHousehold(final IUserIPCCallback callback) throws RemoteException {
        reply(callback, unsupported());
    }

    @Override
    public void getUsersBlocking(final UserState filterState, final HouseholdRole filterRole,
                                 final IGetUsersBlockingIPCCallback callback) throws RemoteException {
        if (callback != null) {
            callback.onResult(failed(new GetUsersBlockingResponse()));
        }
    }

    @Override
    public void addUserWithMergePreview(final String directedId, final String secureToken,
                                        final UserState filterState, final HouseholdRole filterRole,
                                        final IGetUsersIPCCallback callback) throws RemoteException {
        getPeekResult(filterState, filterRole, callback);
    }

    // Helpers

    private void writeHouseholdId() {
        Settings.Global.putString(mContext.getContentResolver(), SettingsKey.HOUSEHOLD_ID.toString(),
                mHouseholdId);
    }

    /**
     * Tells the app's screens that the household changed, when the response says it did.
     */
    private void modified(final H2Response response) {
        if (response.succeeded()) {
            mContext.sendBroadcast(new Intent("com.amazon.alta.HOUSEHOLD_MODIFIED"));
        }
    }

    /**
     * @return the member with this directed id, or the pending adult with this pending id
     */
    private AmazonUser find(final String id) {
        for (final AmazonUser user : mUsers) {
            if (id != null && (id.equals(user.getDirectedId())
                    || id.equals(AmazonUser.getRelevantId(user)))) {
                return user;
            }
        }
        return null;
    }

    private int count(final boolean adults) {
        int count = 0;
        for (final AmazonUser user : mUsers) {
            if (user.getRole().isAdult() == adults) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return a child other than except with the name (ignoring case and outer spaces), or null
     */
    private AmazonUser childNamed(final String name, final AmazonUser except) {
        for (final AmazonUser user : mUsers) {
            if (!user.getRole().isAdult() && !user.equals(except) && name != null
                    && user.getName() != null && name.trim().equalsIgnoreCase(user.getName().trim())) {
                return user;
            }
        }
        return null;
    }

    /**
     * @return the adults or the children of the account's own household
     */
    private static List<JSONObject> members(final JSONObject account, final boolean adults) {
        final List<JSONObject> members = new ArrayList<>();
        final JSONArray all = account.optJSONArray("members");
        for (int i = 0; all != null && i < all.length(); i++) {
            final JSONObject member = all.optJSONObject(i);
            if (HouseholdRole.valueOf(member.optString("role", "ADULT")).isAdult() == adults) {
                members.add(member);
            }
        }
        return members;
    }

    private int nextAndroidId() {
        int next = FIRST_PROFILE_ID;
        for (final AmazonUser user : mUsers) {
            if (user.getAndroidId() != null && user.getAndroidId() >= next) {
                next = user.getAndroidId() + 1;
            }
        }
        return next;
    }

    /**
     * Copies an icon from outside the service's directories into its icon directory, because the
     * app deletes its own copy once the call returns.
     */
    private static void keepIcon(final UserMetadata metadata) {
        final File icons = FileUtilities.getAppDirectory(PACKAGE, FileUtilities.AppDirectory.ICON);
        final String path = metadata.getIconPath();
        if (path == null || !new File(path).isFile()
                || path.startsWith(icons.getParentFile().getAbsolutePath())) {
            return;
        }
        final File copy = new File(icons, UUID.randomUUID() + ".png");
        try {
            Files.copy(new File(path).toPath(), copy.toPath());
            metadata.setIconPath(copy.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "Cannot keep the icon " + path, e);
        }
    }

    private static boolean writeImage(final File file, final int colour) {
        final Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + file, e);
            return false;
        }
    }

    private static UserMetadata metadata(final JSONObject json) {
        final String birthdate = json.optString("birthdate", null);
        final String[] date = (birthdate == null) ? null : birthdate.split("-");
        return new UserMetadata(HouseholdRole.valueOf(json.optString("role", "ADULT")),
                UserExperience.valueOf(json.optString("experience", "STANDARD")),
                json.optString("name", null), json.optString("email", null), null, null,
                json.has("gender") ? Gender.valueOf(json.optString("gender")) : null,
                date == null ? null : new Birthdate(Integer.parseInt(date[0]),
                        Integer.parseInt(date[1]), Integer.parseInt(date[2])));
    }

    /**
     * Builds a member the way the client reads one off the wire, as AmazonUser has no public
     * constructor.
     */
    private static AmazonUser user(final UserMetadata metadata, final UserState state,
                                   final String directedId, final Integer androidId) {
        return unparcel(AmazonUser.CREATOR, parcel -> {
            metadata.writeToParcel(parcel, 0);
            parcel.writeParcelable(state, 0);
            parcel.writeString(directedId);
            parcel.writeString(null);
            parcel.writeInt(androidId == null ? -1 : androidId);
        });
    }

    private static UserResponse userResponse(final AmazonUser user) {
        return unparcel(UserResponse.CREATOR, parcel -> {
            writeSuccess(parcel);
            parcel.writeParcelable(user, 0);
        });
    }

    private static UserResponse userFailure(final String message, final HouseholdError code) {
        final UserResponse response = UserResponse.failure(TAG, message);
        response.setFailed(message, code);
        return response;
    }

    private static UserResponse unsupported() {
        return failed(UserResponse.failure(TAG, "Not offered by this service."));
    }

    private static <R extends H2Response> R failed(final R response) {
        response.setFailed("Not offered by this service.", HouseholdError.UNKNOWN);
        return response;
    }

    private static void reply(final IUserIPCCallback callback, final UserResponse response)
            throws RemoteException {
        if (callback != null) {
            callback.onResult(response);
        }
    }

    /**
     * The head every household response starts with: success, no message, no error.
     */
    private static void writeSuccess(final Parcel parcel) {
        parcel.writeInt(1);
        parcel.writeString(null);
        parcel.writeParcelable(HouseholdError.UNKNOWN, 0);
    }

    private static <T> T unparcel(final Parcelable.Creator<T> creator, final Consumer<Parcel> writer) {
        final Parcel parcel = Parcel.obtain();
        try {
            writer.accept(parcel);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
