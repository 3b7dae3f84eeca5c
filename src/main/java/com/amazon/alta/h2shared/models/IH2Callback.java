package com.amazon.alta.h2shared.models;

import androidx.annotation.NonNull;

import com.amazon.alta.h2shared.aidl.gethouseholdagreements.GetHouseholdAgreementsResponse;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;

/**
 * Listener we provide to be invoked by H2Service upon completion of the request
 */
public interface IH2Callback<T extends H2Response> {
    /**
     * Receives failures as well as successes; check succeeded() on the response before reading any
     * payload, and use getErrorCode() and getMessage() for the cause.
     */
    void onResult(@NonNull T response);

    /**
     * Specialized callback that reuses the class but provides a User object in the response.
     */
    interface IUserCallback extends IH2Callback<UserResponse> {
    }

    /**
     * Specialized callback that reuses the class but provides multiple users in the response.
     */
    interface IGetUsersCallback extends IH2Callback<GetUsersResponse> {
    }

    /**
     * Specialized callback that reuses the class but provides only status in the response.
     */
    interface IH2StatusCallback extends IH2Callback<H2Response> {
    }

    /**
     * Specialized callback that reuses the class but provides household agreements in the response.
     */
    interface IGetHouseholdAgreementsCallback
            extends IH2Callback<GetHouseholdAgreementsResponse> {
    }
}
