/*
 * Stands in for the kids' service on the device (component
 * com.amazon.tahoe/com.amazon.tahoe.service.FreeTimeService): answers each member's subscription
 * plan from its own table, "plans" in household-data.json; adults have plans too.
 */
package com.amazon.tahoe.service;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.alta.h2clientservice.HouseholdData;
import com.amazon.tahoe.service.aidl.IFreeTimeService;
import com.amazon.tahoe.service.aidl.getsubscriptionplandetails.IPlanDetailsIPCCallback;
import com.amazon.tahoe.service.aidl.getsubscriptionplandetails.PlanDetailsResponse;

import org.json.JSONObject;

/**
 * The kids' service's binder. Like the household stand-in it attaches no local interface, so
 * calls are parcelled.
 */
public class FreeTimeService extends IFreeTimeService.Stub {
    private final JSONObject mPlans;

    public FreeTimeService(final Context context) {
        mPlans = HouseholdData.load().optJSONObject("plans");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Answers the member's plan; an id without a plan gets a failure.
     */
    @Override
    public synchronized void getSubscriptionPlanDetails(final String directedId,
                                                        final IPlanDetailsIPCCallback callback)
            throws RemoteException {
        if (callback == null) {
            return;
        }
        final JSONObject plan = (directedId == null) ? null : mPlans.optJSONObject(directedId);
        // The response has no setters, so it is read off the wire as the client would.
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(plan != null ? 1 : 0);
            parcel.writeString(plan != null ? null : "No plan for " + directedId);
            parcel.writeString(plan == null ? null : plan.optString("title"));
            parcel.writeByte((byte) (plan != null && plan.optBoolean("enabled") ? 1 : 0));
            parcel.setDataPosition(0);
            callback.onResult(PlanDetailsResponse.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }
}
