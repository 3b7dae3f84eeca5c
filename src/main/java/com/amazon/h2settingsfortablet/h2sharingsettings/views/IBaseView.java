/*
 * Shared callback contract for the sharing-settings views below, each of which extends it for
 * failures, timeouts, bundle extras and adult-user lists.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.views;

import android.os.Bundle;

import com.amazon.alta.h2shared.models.AmazonUser;

import java.util.List;

public interface IBaseView {
    void onFailure(String failureType, String serviceName, String message);

    void onTimeOut();

    void setExtrasToBePassedOn(Bundle data);

    Bundle getExtras();

    void setAdultUsers(List<AmazonUser> adultUsers);
}
