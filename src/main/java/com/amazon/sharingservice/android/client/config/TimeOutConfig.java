package com.amazon.sharingservice.android.client.config;

import java.util.concurrent.TimeUnit;

/**
 * The time limit that SharingManager applies to binding the service and to each call.
 */
public interface TimeOutConfig {

    /**
     * Sets the timeOut duration.
     *
     * @param timeOutLimit the time out limit
     * @param timeUnit     the time unit of the limit
     */
    void setTimeOut(long timeOutLimit, TimeUnit timeUnit);
}
