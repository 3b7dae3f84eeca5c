package com.amazon.sharingservice.android.client.callback.behavior;

/**
 * Told when a call to the sharing service could not be made.
 */
public interface Terminable {

    /**
     * Called on a pool thread when the call failed before the service answered, for example
     * because no service is bound.
     *
     * @param e the cause
     */
    void onError(Exception e);
}
