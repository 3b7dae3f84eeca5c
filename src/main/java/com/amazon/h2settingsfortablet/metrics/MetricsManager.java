package com.amazon.h2settingsfortablet.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;

/**
 * A simple class to manage record a metric event.
 */
public class MetricsManager {
    /**
     * Log tag for the time-spent validation error.
     */
    private static final String TAG = MetricsManager.class.getSimpleName();

    /**
     * Record a counter metric for key value with the default source.
     * @param context An android context.
     * @param counterKey Key of the counter.
     */
    public static void recordCounterMetric(final Context context, final String counterKey) {
        // Every event from this class is created under the "HouseholdProfiles" program. This
        // overload fixes the source to "ManageProfilesMetrics".
        recordCounterMetric(context, "ManageProfilesMetrics", counterKey);
    }

    /**
     * Record a counter metric for key value.
     * @param context An android context.
     * @param source The source context.
     * @param counterKey Key of the counter.
     */
    public static void recordCounterMetric(final Context context, final String source, final String counterKey) {
        final MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        final MetricEvent event = metricsFactory.createMetricEvent("HouseholdProfiles", source);
        // Each call adds exactly one to the named counter.
        event.addCounter(counterKey, 1.0);
        recordMetric(context, event);
    }

    /**
     * Record a metric event.
     *
     * @param context An android context.
     * @param event   The event to be recorded.
     */
    private static void recordMetric(final Context context, final MetricEvent event) {
        // The factory is looked up again from the context rather than passed in from the caller.
        final MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        metricsFactory.record(event);
    }
    /**
     * Record time spent in a class.
     *
     * @param context An android context.
     * @param className Name of the class.
     * @param timeStamp Time spent in the class in mill sec.
     */
    public static void recordTimeSpentMetric(final Context context, final String className, final long timeStamp) {
        // Negative durations are logged and dropped. Zero is still recorded.
        if (timeStamp < 0) {
            Log.e(TAG, "TimeSpent cannot be less than zero! ClassName: " + className);
        } else {
            final MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
            // If no factory is returned, the event is silently skipped.
            if (metricsFactory != null) {
                final MetricEvent event = metricsFactory.createMetricEvent("HouseholdProfiles", "ManageProfilesMetrics");
                event.addTimer(className, timeStamp);
                recordMetric(context, event);
            }
        }
    }
}
