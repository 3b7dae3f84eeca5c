package com.amazon.h2settingsfortablet.metrics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;

/**
 * Static entry points. Events are built on the caller's thread, then recorded one at a time on a
 * single background HandlerThread in the order they were sent.
 */
public class MinervaMetricsManager {

    private static AmazonMinerva INSTANCE;
    private static final String TAG = "MinervaMetricsManager";

    private static final String SOURCE = "ManageProfilesMetrics";

    /**
     * Synchronized so at most one client is built. The context of the first recorded event decides
     * the client; later contexts are ignored.
     */
    private static synchronized AmazonMinerva getAmazonMinervaInstance(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = AmazonMinervaClientBuilder.standard(context).
                    withRegion(MetricConstants.US_EAST_1_REGION).build();
        }
        return INSTANCE;
    }

    /**
     * To record the counter metric using amazon minerva client.
     * @param context reference to the activity context.
     * @param metricName   name of the metric to record.
     */
    public static void recordCounterMetric(final Context context, final String metricName) {
        if(TextUtils.isEmpty(metricName)){
            Log.e(TAG, "recordCounterMetric: metricName cannot be null");
            return;
        }
        Log.i(TAG, "Recording counter metric for " + metricName);
        // Each counter call records a value of 1.
        long valueLong = 1;
        record(context, metricName, valueLong);
    }


    /**
     * To record the counter metric using amazon minerva client.
     * @param context reference to the activity context.
     * @param metricSource  name of the metric source to record.
     * @param metricType   name of the metric type to record.
     */
    public static void recordCounterMetric(final Context context,final String metricSource, String metricType) {
        if(TextUtils.isEmpty(metricSource) || TextUtils.isEmpty(metricType)){
            Log.e(TAG, "recordCounterMetric: metricSource or metricType cannot be null");
            return;
        }
        // Plain concatenation with no separator, e.g. "ContentTypeShared" + "Video" gives
        // "ContentTypeSharedVideo".
        String metricName = metricSource.concat(metricType);
        Log.i(TAG, "Recording counter metric for " + metricName);
        long valueLong = 1;
        record(context, metricName, valueLong);
    }


    /**
     * To record the time spent on a particular activity.
     * @param context activity
     * @param timeSpentOn name of the activity for which we need to record the metric
     * @param timeSpentInMillis time spent in milli seconds on the activity
     */
    public static void recordTimeSpentMetric(final Context context, final String timeSpentOn, final long timeSpentInMillis) {
        // Zero is accepted; only negative durations are dropped.
        if(TextUtils.isEmpty(timeSpentOn) || timeSpentInMillis < 0){
            Log.e(TAG,"recordTimeSpentMetric: timeSpentOn cannot be null or the timeSpentInMillis cannot be less than 0!");
            return;
        }
        Log.i(TAG, "Recording counter metric for " + timeSpentOn);
        record(context,timeSpentOn,timeSpentInMillis);
    }

    /**
     * To create and record the metric
     * @param context the activity context
     * @param metricName metric name
     * @param value metric value
     */
    private static void record(final Context context, final String metricName, final long value) {
        // Every event uses the same group and schema ids and the same four predefined fields.
        final MetricEvent metricEvent = new MetricEvent(MetricConstants.METRIC_GROUP_ID, MetricConstants.SCHEMA_ID);
        metricEvent.addPredefined(Predefined.SOFTWARE_VERSION);
        metricEvent.addPredefined(Predefined.MARKETPLACE_ID);
        metricEvent.addPredefined(Predefined.DEVICE_TYPE);
        metricEvent.addPredefined(Predefined.BUILD_TYPE);
        metricEvent.addString(MetricConstants.KEY_NAME, metricName);
        metricEvent.addLong(MetricConstants.KEY_VALUE, value);
        Log.i(TAG, "Metric event created for " + metricName);
        record(context, metricEvent);
    }

    /**
     * Records metric for Manage Profiles.
     *
     * @param context     Application context.
     * @param metricEvent Metric object to record
     */
    private static void record(final Context context, final MetricEvent metricEvent) {
        MetricsHandler.INSTANCE.sendMessage(context, metricEvent);
    }


    /**
     * Enum singleton: the thread starts when INSTANCE is first used and is never stopped.
     */
    private enum MetricsHandler {
        INSTANCE;

        private final Handler mMetricsHandler;
        MetricsHandler() {

            HandlerThread metricsHandlerThread = new HandlerThread("H2SettingsMetricsHandlerThread");
            metricsHandlerThread.start();

            // Runs on the metrics thread, so building the client and recording stay off the
            // caller's thread.
            mMetricsHandler = new Handler(metricsHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message inputMessage) {
                    MetricData metricData = (MetricData) inputMessage.obj;
                    Log.i(TAG, "Recording the metric data " + metricData.getMetricEvent().toString());
                    Log.i(TAG, metricData.toString());
                    getAmazonMinervaInstance(metricData.getContext()).record(metricData.getMetricEvent());
                }
            };
        }

        public void sendMessage(final Context context, final MetricEvent metricEvent) {
            // A what of 0 is enough because only one message kind exists; the context travels with
            // the event.
            mMetricsHandler.sendMessage(mMetricsHandler.obtainMessage(0, new MetricData(metricEvent, context)));
        }
    }
}
