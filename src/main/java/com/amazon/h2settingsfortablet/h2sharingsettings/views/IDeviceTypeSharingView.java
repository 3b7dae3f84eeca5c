/*
 * Extends IBaseView with a device list to display and a set-data completion callback.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.views;

import com.amazon.sharingservice.android.client.core.lib.model.Device;

import java.util.List;

public interface IDeviceTypeSharingView extends IBaseView {

    void showData(List<Device> deviceList);

    void onSetDataComplete();
}
