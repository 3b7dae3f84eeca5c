package com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager;

/**
 * Interface for managing callback routines. To be overridden.
 */
public interface ICallback {
    void onSuccess();
    /**
     * errorCode may be null when the failure came from an exception.
     */
    void onFailure(String opValue, String msg, String errorCode);
    void onTimeout();
}
