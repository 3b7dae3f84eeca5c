// Stand-in for the device metrics client (com.amazon.client.metrics.AndroidMetricsFactoryImpl):
// keeps and logs the recorded events instead of sending them. Only the members the app calls.
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The one metrics factory of the process. Recorded events are kept in memory and logged.
 */
public final class AndroidMetricsFactoryImpl implements MetricsFactory {

    private static final String TAG = "AndroidMetricsFactory";
    private static AndroidMetricsFactoryImpl sInstance;

    private final List<MetricEvent> mRecordedEvents = new ArrayList<MetricEvent>();

    private AndroidMetricsFactoryImpl() {
    }

    public static synchronized MetricsFactory getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    @Override
    public MetricEvent createMetricEvent(final String program, final String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public synchronized void record(final MetricEvent event) {
        mRecordedEvents.add(event);
        Log.i(TAG, "Recorded " + event + " (" + mRecordedEvents.size() + " so far)");
    }
}
