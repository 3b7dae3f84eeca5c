package com.amazon.tahoe.service.models;

import com.amazon.tahoe.service.aidl.getsubscriptionplandetails.PlanDetailsResponse;

/**
 * The base callback interface used to notify async requests results.
 * Each FreeTime api method should have an extension of this interface that contains
 * the specific response that will be sent after the request's completion.
 */
public interface IFreeTimeCallback<T extends FreeTimeResponse> {

    void onResult(T response);

    /**
     * Typed to PlanDetailsResponse so callers receive plan title and enabled state without
     * casting.
     */
    public interface IPlanDetailsCallback extends IFreeTimeCallback<PlanDetailsResponse> {}
}
