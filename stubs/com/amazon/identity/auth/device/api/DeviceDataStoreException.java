/*
 * Stands in for the device sign-in library's error for a device value it does not hold.
 */
package com.amazon.identity.auth.device.api;

/**
 * Thrown when the device data store has no value for a key.
 */
public class DeviceDataStoreException extends Exception {
    public DeviceDataStoreException(final String message) {
        super(message);
    }
}
