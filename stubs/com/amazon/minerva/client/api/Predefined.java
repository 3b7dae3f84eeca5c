// Stand-in for the fields a metrics client fills in itself (com.amazon.minerva.client.api).
package com.amazon.minerva.client.api;

/**
 * Fields of an event that the client fills in from the device when it records the event.
 */
public enum Predefined {
    SOFTWARE_VERSION,
    MARKETPLACE_ID,
    DEVICE_TYPE,
    BUILD_TYPE
}
