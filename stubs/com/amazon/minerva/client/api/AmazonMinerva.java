// Stand-in for a schema-based metrics client (com.amazon.minerva.client.api.AmazonMinerva): keeps
// and logs the recorded events instead of sending them. Only the members the app calls.
package com.amazon.minerva.client.api;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A metrics client for one region. Each recorded event is kept in memory and logged with the
 * predefined fields it asks for, filled in from the device.
 */
public class AmazonMinerva {

    private static final String TAG = "AmazonMinerva";

    private final String mRegion;
    private final List<MetricEvent> mRecordedEvents = new ArrayList<MetricEvent>();

    AmazonMinerva(final String region) {
        mRegion = region;
    }

    public synchronized void record(final MetricEvent event) {
        mRecordedEvents.add(event);
        final StringBuilder fields = new StringBuilder();
        for (final Predefined predefined : event.getPredefined()) {
            fields.append(' ').append(predefined).append('=').append(valueOf(predefined));
        }
        Log.i(TAG, "Recorded in " + mRegion + ": " + event + fields + " (" + mRecordedEvents.size()
                + " so far)");
    }

    private static String valueOf(final Predefined predefined) {
        switch (predefined) {
            case SOFTWARE_VERSION:
                return Build.VERSION.INCREMENTAL;
            case DEVICE_TYPE:
                return Build.MODEL;
            case BUILD_TYPE:
                return Build.TYPE;
            default:
                // The marketplace comes from the account, which this client does not see.
                return "unknown";
        }
    }
}
