package com.amazon.sharingservice.android.client.callback.behavior;

/**
 * Told when a call to the sharing service did not finish within the configured time limit.
 */
public interface TimeOutAble {

    /**
     * Called on a pool thread once the time limit has passed without the call finishing.
     */
    void onTimeOut();
}
