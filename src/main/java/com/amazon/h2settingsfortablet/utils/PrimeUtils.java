/*
 * Decides whether the signed-in account has exactly one benefit of type FREE_EXPEDITED_SHIPPING by
 * querying a remote benefits service. The constructor captures the account's Pfm string and picks
 * the service base URL for it. isPrimeBenefitAvailable then builds the query, opens an OAuth
 * connection through HTTPUtils, reads the body and lets parsePrimeOfferResponse count the
 * benefits. Every failure path returns false instead of throwing.
 */
package com.amazon.h2settingsfortablet.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the Prime benefits available for this device and the signed-in user.
 */
public class PrimeUtils {
    private static final String TAG = LogUtils.getTag(PrimeUtils.class);
    private Context mContext;
    private MAPAccountManager mMapAccountManager;
    private String accountPFM;
    private String primeServiceEndPoint;
    private static final String FREE_EXPEDITED_SHIPPING = "FREE_EXPEDITED_SHIPPING";
    private static final String JSON_KEY_BENEFITS = "benefits";

    /**
     * Simple getter method for device type, might be moved elsewhere if needed.
     * @return Device Type from device info
     */
    public String getDeviceType(Context context) {
        String deviceType = null;

        try {
            // May throw Exceptions
            deviceType = DeviceDataStore.getInstance(context).getValue("DeviceType");
        }
        catch(DeviceDataStoreException e) {
            // On failure the method returns null instead of throwing.
            Log.d(TAG, "Getting Device Type Exception" + e.getMessage());
        }

        return deviceType;
    }

    public PrimeUtils(final Context context) {
        mContext = context;
        mMapAccountManager = new MAPAccountManager(mContext);
        accountPFM = UserUtils.getUserPFM(mContext);
        // The endpoint is resolved once, so an instance keeps the endpoint for the Pfm that was
        // current when it was constructed.
        primeServiceEndPoint = getPrimeEndPoint();
    }

    /**
     * Method to get PrimeEndPoint using the Pfm on  this account
     * @return String for End Point, returns null if there's no endpoint for the PFM
     */
    private String getPrimeEndPoint() {
        // An unknown or missing Pfm id makes Pfm.getPfm return null, so no endpoint is chosen and
        // isPrimeBenefitAvailable returns false.
        final Pfm pfm = Pfm.getPfm(UserUtils.getUserPFM(mContext));
        String endPointURL = null;
        if (null == pfm) {
            return endPointURL;
        }
        switch (pfm) {
        case US:
            endPointURL = mContext.getString(R.string.prime_endpoint_url_us);
            break;
        // UK and DE fall through to share one endpoint resource.
        case UK:
        case DE:
            endPointURL = mContext.getString(R.string.prime_endpoint_url_eu);
            break;
        case JP:
            endPointURL = mContext.getString(R.string.prime_endpoint_url_jp);
            break;
        // CA has no case of its own and lands here, so it gets the US endpoint and logs this
        // error.
        default:
            endPointURL = mContext.getString(R.string.prime_endpoint_url_us);
            Log.e(TAG, "Unknown pfm, shouldn't reach here! Using US endpoint");
        }
        return endPointURL;
    }

    /**
     * Method to get if PrimeBenefit is available for this device, customer
     * @return true if the benefit is available, false otherwise or on failure
     */
    public boolean isPrimeBenefitAvailable() {
        // Starts as false so that every early exit reports no benefit; it is unboxed on return.
        Boolean result = false;

        // TextUtils.isEmpty covers both null and empty strings, so no request is made when either
        // the endpoint or the Pfm is missing.
        if(TextUtils.isEmpty(primeServiceEndPoint) || TextUtils.isEmpty(accountPFM)) {
            Log.e(TAG, "Invalid service endpoint or PFM, so returning false");
            return result;
        }
        HttpURLConnection connection = null;
        try {
            if (null == primeServiceEndPoint || null == accountPFM) {
                Log.e(TAG, "Invalid Argument: PFM " + accountPFM + " End Point:" + primeServiceEndPoint);
                return false;
            }
            // offerURL requests only the FREE_EXPEDITED_SHIPPING benefit.
            final StringBuilder offerURL = new StringBuilder();
            // The path is appended with no separator. An endpoint ending in a slash, for example,
            // yields
            // endpoint/benefits/authenticated-customer/benefits?benefitTypes=FREE_EXPEDITED_SHIPPING&deviceType=type&m=pfm.
            offerURL.append(primeServiceEndPoint)
            .append("benefits/authenticated-customer/benefits?benefitTypes=")
            .append(FREE_EXPEDITED_SHIPPING).append("&deviceType=")
            .append(getDeviceType(mContext)).append("&m=").append(accountPFM);

            Log.d(TAG, "offer URL is " + offerURL.toString());
            // The request authenticates as the account returned by
            // mMapAccountManager.getAccount().
            connection = HTTPUtils.openConnection(new URL(offerURL.toString()),
                    AuthenticationType.OAuth, mContext,
                    mMapAccountManager.getAccount());
            // receiveData returns an empty string when the read fails, so parsing then throws a
            // JSONException that is caught below, and the result stays false.
            final String response = HTTPUtils.receiveData(connection);
            result = parsePrimeOfferResponse(response);
        } catch (final IOException e) {
            // An IOException can reach this catch only from the URL constructor or from
            // openConnection, because receiveData handles its own.
            Log.e(TAG, "IOException while trying to connect to Prime Offer Service:" + e.getMessage());
            // Read the Error Stream from Http Connection for further information.
            HTTPUtils.logErrorStream(connection);
        } catch (final JSONException e) {
            Log.e(TAG, "JSONException while trying to parse Prime Offer Response:" + e.getMessage());
        } finally {
            // Disconnects on every path, whether the body was read or the attempt failed.
            if (null != connection) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Parses the benefits response; returns true when it holds exactly one benefit.
     */
    private boolean parsePrimeOfferResponse(final String response) throws JSONException {
        if (null == response ) {
            return false;
        }
        // JSONObject throws JSONException for text that is not a JSON object, including an empty
        // string, and getJSONArray throws when benefits is missing or is not an array. Both
        // exceptions propagate to the caller's catch.
        final JSONObject jsonObj = new JSONObject(response);
        final JSONArray benefits = jsonObj.getJSONArray(JSON_KEY_BENEFITS);
        if (null == benefits) {
            return false;
        }
        Log.i(TAG, "customer prime benefits are:" + benefits.toString());

        // we currently expect only one benefit to be returned.
        if (1 == benefits.length()) {
            // Exactly one entry counts as available. Zero entries or several entries give false,
            // so a response with two benefits returns false.
            return true;
        } else {
            return false;
        }
    }
}
