// Stands in for the sharing service that SharingManager binds (the service behind
// ISharingServiceAndroidProxy): in-memory sharing state per household and customer, started from
// the "sharing" part of household-data.json.
package com.amazon.sharingservice.android.client.proxy.core;

import android.content.ComponentName;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.amazon.sharingservice.android.client.core.lib.aidl.ISharingServiceAndroidProxy;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ICallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ICheckDeviceEnabledForSharingCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ICheckPaymentInstrumentsEligibleForVideoSharingCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetActivePaymentInstrumentsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetContentCountsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetDevicesForCustomerCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetSharingMapsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ISetOneClickPaymentInstrumentForHouseholdCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.CheckDeviceEnabledForSharingResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.CheckPaymentInstrumentsEligibleForVideoSharingResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetActivePaymentInstrumentsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetContentCountsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetDevicesForCustomerResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetSharingMapsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.SetOneClickPaymentInstrumentForHouseholdResponse;
import com.amazon.sharingservice.android.client.core.lib.model.ContentType;
import com.amazon.sharingservice.android.client.core.lib.model.Device;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrumentCopyAction;
import com.amazon.sharingservice.android.client.core.lib.model.ResourcesGatingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SetOneClickPaymentInstrumentReturnCode;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;
import com.amazon.sharingservice.android.client.core.lib.model.VideoSharingCreditCardCheckReturnCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sharing service as SharingManager reaches it. Every answer is computed from the state held
 * here and handed over as a parcel copy, as it would cross from another process.
 */
public class ClientProxyService extends ISharingServiceAndroidProxy.Stub {
    /** The intent action SharingManager binds with. */
    public static final String ACTION = "com.amazon.sharingservice.android.client.proxy.BIND_SERVICE";
    /** The component SharingManager binds. */
    public static final ComponentName COMPONENT = new ComponentName(
            "com.amazon.sharingservice.android.client.proxy", ClientProxyService.class.getName());

    private static final String DATA_FILE = "household-data.json";

    /** What the service holds for one household. */
    private static class Household {
        private final Set<String> mAdults = new LinkedHashSet<String>();
        private final List<SharingMap> mSharingMaps = new ArrayList<SharingMap>();
        private final List<PaymentInstrument> mCards = new ArrayList<PaymentInstrument>();
        private String mOneClickCardId;
    }

    private final Map<String, Household> mHouseholds = new HashMap<String, Household>();
    private final Map<String, Map<ContentType, Integer>> mContentCounts = new HashMap<String, Map<ContentType, Integer>>();
    private final Map<String, List<Device>> mDevices = new HashMap<String, List<Device>>();

    /**
     * Loads the starting state: per adult directedId its household, cards, devices and counts.
     */
    public ClientProxyService(final Context context) {
        try (InputStream in = context.getClassLoader().getResourceAsStream(DATA_FILE)) {
            final JSONObject sharing = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("sharing");
            for (final Iterator<String> ids = sharing.keys(); ids.hasNext(); ) {
                final String id = ids.next();
                load(id, sharing.getJSONObject(id));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    private void load(final String adult, final JSONObject data) throws JSONException {
        final Household household = household(data.getString("householdId"));
        household.mAdults.add(adult);
        final JSONArray cards = data.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            final JSONObject card = cards.getJSONObject(i);
            household.mCards.add(new PaymentInstrument(card.getString("id"), card.getString("lastFourDigits"),
                    card.getString("type"), adult, card.optString("expirationMonth", null),
                    card.optString("expirationYear", null)));
        }
        final List<Device> devices = new ArrayList<Device>();
        final JSONArray deviceData = data.getJSONArray("devices");
        for (int i = 0; i < deviceData.length(); i++) {
            final JSONObject device = deviceData.getJSONObject(i);
            devices.add(new Device(device.getString("id"), device.getString("name"),
                    device.getBoolean("displaysSharedContent")));
        }
        mDevices.put(adult, devices);
        final Map<ContentType, Integer> counts = new HashMap<ContentType, Integer>();
        final JSONObject countData = data.getJSONObject("contentCounts");
        for (final Iterator<String> keys = countData.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            counts.put(ContentType.getContentType(key), countData.getInt(key));
        }
        mContentCounts.put(adult, counts);
    }

    /**
     * Takes every card out of the customer's wallet, as the customer can do on the web.
     */
    public synchronized void removeCards(final String customerId) {
        for (final Household household : mHouseholds.values()) {
            household.mCards.removeIf(card -> card.getOwnerDirectedId().equals(customerId));
        }
    }

    private Household household(final String householdId) {
        Household household = mHouseholds.get(householdId);
        if (household == null) {
            household = new Household();
            mHouseholds.put(householdId, household);
        }
        return household;
    }

    private static PaymentInstrument findCard(final Household household, final String cardId) {
        for (final PaymentInstrument card : household.mCards) {
            if (card.getId().equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    /** Writes the value to a parcel and reads it back, as a call across processes would. */
    private static <T extends Parcelable> T copy(final T value, final Parcelable.Creator<T> creator) {
        final Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public synchronized void getSharingMaps(final String customerId, final IGetSharingMapsCallback callback)
            throws RemoteException {
        final List<SharingMap> maps = new ArrayList<SharingMap>();
        for (final Household household : mHouseholds.values()) {
            for (final SharingMap map : household.mSharingMaps) {
                if (map.getContributorId().equals(customerId)) {
                    maps.add(map);
                }
            }
        }
        final GetSharingMapsResponse response = new GetSharingMapsResponse();
        response.setSharingMaps(maps);
        response.setSucceeded();
        if (callback != null) {
            callback.onResult(copy(response, GetSharingMapsResponse.CREATOR));
        }
    }

    /**
     * Keeps one map per contributor: a map replaces only the one its contributor set before.
     * Every contributor must be an adult of the household.
     */
    @Override
    public synchronized void setSharingMaps(final String householdId, final List<SharingMap> sharingMaps,
                                            final ICallback callback) throws RemoteException {
        final Response response = new Response();
        final Household household = mHouseholds.get(householdId);
        boolean valid = household != null && sharingMaps != null;
        for (int i = 0; valid && i < sharingMaps.size(); i++) {
            valid = household.mAdults.contains(sharingMaps.get(i).getContributorId());
        }
        if (!valid) {
            response.setFailed(ErrorCode.BAD_REQUEST, "unknown household or contributor");
        } else {
            for (final SharingMap map : sharingMaps) {
                for (int i = household.mSharingMaps.size() - 1; i >= 0; i--) {
                    if (household.mSharingMaps.get(i).getContributorId().equals(map.getContributorId())) {
                        household.mSharingMaps.remove(i);
                    }
                }
                household.mSharingMaps.add(copy(map, SharingMap.CREATOR));
            }
            response.setSucceeded();
        }
        if (callback != null) {
            callback.onResult(copy(response, Response.CREATOR));
        }
    }

    /**
     * Puts a copy of the owner's card into the receiver's wallet, unless the receiver already
     * holds a card of the same type and last four digits.
     */
    @Override
    public synchronized void sharePaymentInstrument(final String ownerId, final String receiverId,
                                                    final String householdId, final PaymentInstrument paymentInstrument,
                                                    final ICallback callback) throws RemoteException {
        final Response response = new Response();
        final Household household = mHouseholds.get(householdId);
        final PaymentInstrument card = household == null || paymentInstrument == null
                ? null : findCard(household, paymentInstrument.getId());
        if (card == null || !card.getOwnerDirectedId().equals(ownerId)
                || !household.mAdults.contains(receiverId) || ownerId.equals(receiverId)) {
            response.setFailed(ErrorCode.BAD_REQUEST, "unknown card, owner or receiver");
        } else {
            boolean inWallet = false;
            for (final PaymentInstrument held : household.mCards) {
                inWallet |= held.getOwnerDirectedId().equals(receiverId) && held.getType().equals(card.getType())
                        && held.getLastFourDigits().equals(card.getLastFourDigits());
            }
            if (inWallet) {
                response.setFailed(ErrorCode.PAYMENT_INSTRUMENT_TOKEN_ALREADY_IN_RECEIVERS_WALLET,
                        "the card is already in the receiver's wallet");
            } else {
                household.mCards.add(new PaymentInstrument(card.getId() + ":" + receiverId, card.getLastFourDigits(),
                        card.getType(), receiverId, card.getExpirationMonth(), card.getExpirationYear()));
                response.setSucceeded();
            }
        }
        if (callback != null) {
            callback.onResult(copy(response, Response.CREATOR));
        }
    }

    @Override
    public synchronized void getActivePaymentInstrumentsForHousehold(final String householdId,
            final IGetActivePaymentInstrumentsCallback callback) throws RemoteException {
        final GetActivePaymentInstrumentsResponse response = new GetActivePaymentInstrumentsResponse();
        final Household household = mHouseholds.get(householdId);
        if (household == null) {
            response.setFailed(ErrorCode.BAD_REQUEST, "unknown household");
        } else {
            response.setPaymentInstruments(household.mCards);
            response.setSucceeded();
        }
        if (callback != null) {
            callback.onResult(copy(response, GetActivePaymentInstrumentsResponse.CREATOR));
        }
    }

    @Override
    public synchronized void getDevicesForCustomer(final String customerId,
            final IGetDevicesForCustomerCallback callback) throws RemoteException {
        final GetDevicesForCustomerResponse response = new GetDevicesForCustomerResponse();
        final List<Device> devices = mDevices.get(customerId);
        if (devices == null) {
            response.setFailed(ErrorCode.BAD_REQUEST, "unknown customer");
        } else {
            response.setDevices(devices);
            response.setSucceeded();
        }
        if (callback != null) {
            callback.onResult(copy(response, GetDevicesForCustomerResponse.CREATOR));
        }
    }

    /**
     * Takes over each given device's choice by device id; every device must be the customer's.
     */
    @Override
    public synchronized void setDevicesToDisplaySharedContent(final String customerId, final List<Device> deviceList,
                                                              final ICallback callback) throws RemoteException {
        final Response response = new Response();
        final Map<String, Device> owned = new HashMap<String, Device>();
        if (mDevices.containsKey(customerId)) {
            for (final Device device : mDevices.get(customerId)) {
                owned.put(device.getDeviceId(), device);
            }
        }
        boolean valid = !owned.isEmpty() && deviceList != null;
        for (int i = 0; valid && i < deviceList.size(); i++) {
            valid = owned.containsKey(deviceList.get(i).getDeviceId());
        }
        if (!valid) {
            response.setFailed(ErrorCode.BAD_REQUEST, "unknown customer or device");
        } else {
            for (final Device device : deviceList) {
                owned.get(device.getDeviceId()).setDisplaySharedContent(device.displaysSharedContent());
            }
            response.setSucceeded();
        }
        if (callback != null) {
            callback.onResult(copy(response, Response.CREATOR));
        }
    }

    @Override
    public synchronized void getContentCountsForCustomer(final String customerId,
            final IGetContentCountsCallback callback) throws RemoteException {
        final GetContentCountsResponse response = new GetContentCountsResponse();
        final Map<ContentType, Integer> counts = mContentCounts.get(customerId);
        if (counts == null) {
            response.setFailed(ErrorCode.BAD_REQUEST, "unknown customer");
        } else {
            response.setContenCounts(counts);
            response.setSucceeded();
        }
        if (callback != null) {
            callback.onResult(copy(response, GetContentCountsResponse.CREATOR));
        }
    }

    @Override
    public synchronized void setGatedResources(final String customerId, final String householdId,
                                               final List<ResourcesGatingMap> resourcesGatingMaps,
                                               final ICallback callback) throws RemoteException {
        final Response response = new Response();
        response.setSucceeded();
        if (callback != null) {
            callback.onResult(copy(response, Response.CREATOR));
        }
    }

    @Override
    public synchronized void checkDeviceEnabledForSharing(final ICheckDeviceEnabledForSharingCallback callback)
            throws RemoteException {
        final CheckDeviceEnabledForSharingResponse response = new CheckDeviceEnabledForSharingResponse();
        response.setDeviceEnabledForSharing(true);
        response.setSucceeded();
        if (callback != null) {
            callback.onResult(copy(response, CheckDeviceEnabledForSharingResponse.CREATOR));
        }
    }

    /**
     * Eligible once the household has a one-click card; otherwise copy (one action per card, to
     * the other adult) when the household holds cards, or add when it holds none.
     */
    @Override
    public synchronized void checkPaymentInstrumentsEligibleForVideoSharing(final String householdId,
            final ICheckPaymentInstrumentsEligibleForVideoSharingCallback callback) throws RemoteException {
        final CheckPaymentInstrumentsEligibleForVideoSharingResponse response =
                new CheckPaymentInstrumentsEligibleForVideoSharingResponse();
        final Household household = mHouseholds.get(householdId);
        if (household == null) {
            response.setFailed(ErrorCode.BAD_REQUEST, "unknown household");
        } else if (household.mOneClickCardId != null) {
            response.setReturnCode(VideoSharingCreditCardCheckReturnCode.ELIGIBLE_FOR_VIDEO_SHARING);
            response.setSucceeded();
        } else if (household.mCards.isEmpty()) {
            response.setReturnCode(VideoSharingCreditCardCheckReturnCode.REQUIRE_TO_ADD_CREDIT_CARD);
            response.setSucceeded();
        } else {
            final List<PaymentInstrumentCopyAction> actions = new ArrayList<PaymentInstrumentCopyAction>();
            for (final PaymentInstrument card : household.mCards) {
                String receiver = null;
                for (final String adult : household.mAdults) {
                    receiver = adult.equals(card.getOwnerDirectedId()) ? receiver : adult;
                }
                actions.add(new PaymentInstrumentCopyAction(card.getOwnerDirectedId(), receiver, card));
            }
            response.setReturnCode(VideoSharingCreditCardCheckReturnCode.REQUIRE_TO_COPY_CREDIT_CARD);
            response.setPaymentInstrumentCopyActionList(actions);
            response.setSucceeded();
        }
        if (callback != null) {
            callback.onResult(copy(response, CheckPaymentInstrumentsEligibleForVideoSharingResponse.CREATOR));
        }
    }

    @Override
    public synchronized void setOneClickPaymentInstrumentForHousehold(final String householdId, final String cardId,
            final ISetOneClickPaymentInstrumentForHouseholdCallback callback) throws RemoteException {
        final SetOneClickPaymentInstrumentForHouseholdResponse response =
                new SetOneClickPaymentInstrumentForHouseholdResponse();
        final Household household = mHouseholds.get(householdId);
        if (household == null || findCard(household, cardId) == null) {
            response.setFailed(ErrorCode.BAD_REQUEST, "unknown household or card");
            response.setReturnCode(SetOneClickPaymentInstrumentReturnCode.FAILURE);
        } else {
            household.mOneClickCardId = cardId;
            response.setSucceeded();
        }
        if (callback != null) {
            callback.onResult(copy(response, SetOneClickPaymentInstrumentForHouseholdResponse.CREATOR));
        }
    }
}
