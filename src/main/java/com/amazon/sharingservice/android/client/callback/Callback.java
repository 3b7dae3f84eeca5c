package com.amazon.sharingservice.android.client.callback;

import com.amazon.sharingservice.android.client.callback.behavior.Terminable;
import com.amazon.sharingservice.android.client.callback.behavior.TimeOutAble;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ICallback;

/**
 * Callback for calls that answer with a plain Response.
 * SharingManager hands the same object to the service as the result callback and uses it
 * for its own time-out and error reports.
 */
public abstract class Callback extends ICallback.Stub
        implements TimeOutAble, Terminable {
}
