package com.amazon.sharingservice.android.client.config;

import java.util.concurrent.TimeUnit;

/**
 * InternalTimeOutConfig implementation. This keeps track and provides the timeOutConfig that was set. Default
 * timeOutConfig will be 10 secs
 */
public class InternalTimeOutConfig implements TimeOutConfig {
    private long mTimeOutLimit;
    private TimeUnit mTimeUnit;

    private InternalTimeOutConfig(long timeOutLimit, TimeUnit timeUnit) {
        mTimeOutLimit = timeOutLimit;
        mTimeUnit = timeUnit;
    }

    /**
     * Returns Default Configuration of 10 seconds.
     *
     * @return TimeOutConfig
     */
    public static InternalTimeOutConfig defaultConfig() {
        // 10 * 1000 milliseconds is 10 seconds. Each call returns a new instance, so setTimeOut on
        // one manager's config leaves other managers unchanged.
        return new InternalTimeOutConfig(10 * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the timeOut duration.
     *
     * @param timeOutLimit the time out limit
     * @param timeUnit     the time unit of the limit
     */
    @Override
    public void setTimeOut(long timeOutLimit, TimeUnit timeUnit) {
        // Values are not checked. A zero or negative limit makes both the bind wait and the call
        // wait expire at once, so calls almost always end in onTimeOut.
        mTimeOutLimit = timeOutLimit;
        mTimeUnit = timeUnit;
    }

    /**
     * This method returns the set timeout limit
     *
     * @return the time out limit
     */
    public long getTimeOutLimit() {
        return mTimeOutLimit;
    }

    /**
     * This method returns the set time unit
     *
     * @return the time unit
     */
    public TimeUnit getTimeUnit() {
        return mTimeUnit;
    }

}
