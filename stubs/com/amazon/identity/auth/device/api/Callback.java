/*
 * Stands in for the device sign-in library's result callback.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/**
 * Receives the result of a sign-in library request.
 */
public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle result);
}
