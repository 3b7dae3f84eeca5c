/*
 * Manages which of a customer's devices display shared content. start fetches the device list for
 * mDirectedId and shows it. setItemChecked toggles a device's flag in that same list, and saveData
 * sends the whole list back to the sharing service. Two callback classes relay the results,
 * timeouts and errors of both calls to the view.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.presenters;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.Utils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IDeviceTypeSharingView;
import com.amazon.sharingservice.android.client.callback.Callback;
import com.amazon.sharingservice.android.client.callback.GetDevicesForCustomerCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetDevicesForCustomerResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;
import com.amazon.sharingservice.android.client.core.lib.model.Device;

import java.util.List;

public class DeviceTypeSharingPresenter extends AbstractBasePresenter implements IBasePresenter {

    private static final String TAG = LogUtils.getTag("DeviceTypeSharingPresenter");
    private IDeviceTypeSharingView mView;
    private String mDirectedId;
    /**
     * Null until the device fetch succeeds; the view is given this list, and setItemChecked edits
     * it in place.
     */
    private List<Device> mDeviceList;

    public DeviceTypeSharingPresenter(IDeviceTypeSharingView fragment, Context context,
                                      String directedId) {
        super(context, fragment);
        mView = fragment;
        mDirectedId = directedId;
    }

    @Override
    public void start() {
        mSharingManager.getDevicesForCustomer(mDirectedId, new DeviceTypeSharingLoader());
    }

    /**
     * Sends every device in the list, changed or not. Before a successful load the list is null
     * and is passed on as is.
     */
    public void saveData() {
        mSharingManager.setDevicesToDisplaySharedContent(mDirectedId, mDeviceList,
                new DeviceTypeSharingSetter());
    }

    /**
     * Matches by device id and stops at the first match; an unknown id changes nothing.
     */
    public void setItemChecked(String deviceId, boolean isDisplayContent) {
        if (mDeviceList == null) {
            Log.e(TAG, "mDeviceList is null!");
            return;
        }
        for (Device device : mDeviceList) {
            if (device.getDeviceId().equals(deviceId)) {
                device.setDisplaySharedContent(isDisplayContent);
                break;
            }
        }
    }

    private class DeviceTypeSharingLoader extends GetDevicesForCustomerCallback {
        @Override
        public void onTimeOut() {
            mView.onTimeOut();
        }

        @Override
        public void onResult(GetDevicesForCustomerResponse response) throws RemoteException {
            Log.i(TAG,
                    "Success: " + response.isSucceeded() + " Message: "
                            + response.getErrorMessage()
                            + " ErrorCode: " + response.getErrorCode());

            // On failure mDeviceList keeps its earlier value, which is null on the first load.
            if (!response.isSucceeded()) {
                Log.e(TAG,
                        "GetDevicesForCustomer call failed. Message: "
                                + response.getErrorMessage() + " ErrorCode: "
                                + response.getErrorCode());
                mView.onFailure("GetDevicesForCustomer", response.getErrorMessage(),
                        Utils.getErrorCodeName(response.getErrorCode()));
                return;
            }

            mDeviceList = response.getDevices();
            mView.showData(mDeviceList);
        }

        @Override
        public void onError(Exception exception) {
            mView.onFailure("GetDevicsForCustomer", exception.toString(), null);
        }
    }

    /**
     * Reports the save result; success only notifies the view and leaves mDeviceList as edited.
     */
    private class DeviceTypeSharingSetter extends Callback {
        @Override
        public void onTimeOut() {
            mView.onTimeOut();
        }

        @Override
        public void onResult(Response response) throws RemoteException {
            Log.i(TAG,
                    "Message: " + response.getErrorMessage() + " ErrorCode: "
                            + response.getErrorCode());
            if (response.isSucceeded()) {
                mView.onSetDataComplete();
            } else {
                Log.e(TAG,
                        "SetDevicesToDisplaySharedContent call failed. Message: "
                                + response.getErrorMessage() + " ErrorCode: "
                                + response.getErrorCode());
                mView.onFailure("SetDevicesToDisplaySharedContent", response.getErrorMessage(),
                        Utils.getErrorCodeName(response.getErrorCode()));
            }
        }

        @Override
        public void onError(Exception exception) {
            mView.onFailure("SetDevicesToDisplaySharedContent", exception.toString(), null);
        }
    }
}
