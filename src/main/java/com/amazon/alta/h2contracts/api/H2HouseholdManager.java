/*
 * A final household manager that adds no state and overrides six operations: cloud sync, adding a
 * cloud user to the device, removing a user from the device or household, and reading or setting
 * household agreements. Each one forwards its arguments unchanged to the parent implementation.
 */
package com.amazon.alta.h2contracts.api;

import android.content.Context;

import com.amazon.alta.h2shared.models.IH2Callback;

import java.util.Map;

/**
 * Inherits addUser, updateUser and addWarmUser as final from AmazonHouseholdManager, so this class
 * cannot change them.
 */
public final class H2HouseholdManager extends AmazonHouseholdManager {
    public H2HouseholdManager(final Context context) {
        super(context);
    }

    @Override
    public void syncHouseholdFromCloud(final String agentId, final IH2Callback.IH2StatusCallback callback) {
        super.syncHouseholdFromCloud(agentId, callback);
    }

    @Override
    public void addCloudUserToDevice(final String agentId, final String userId, final IH2Callback.IUserCallback callback) {
        super.addCloudUserToDevice(agentId, userId, callback);
    }

    /**
     * keepData is handed on as given; this class makes no decision based on it.
     */
    @Override
    public void removeUserFromDevice(final String userId, final boolean keepData, final IH2Callback.IUserCallback callback) {
        super.removeUserFromDevice(userId, keepData, callback);
    }

    @Override
    public void removeUserFromHousehold(final String agentId, final String userId, final IH2Callback.IUserCallback callback) {
        super.removeUserFromHousehold(agentId, userId, callback);
    }

    @Override
    public void getHouseholdAgreements(final IH2Callback.IGetHouseholdAgreementsCallback callback) {
        super.getHouseholdAgreements(callback);
    }

    /**
     * The parent receives the same map reference the caller passed, so later changes by the caller
     * are visible to whatever holds it.
     */
    @Override
    public void setAgreementStatus(final Map<String, Boolean> householdAgreements, final IH2Callback.IH2StatusCallback callback) {
        super.setAgreementStatus(householdAgreements, callback);
    }
}
