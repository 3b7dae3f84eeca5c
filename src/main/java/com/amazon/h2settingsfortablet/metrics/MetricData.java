/*
 * Holds a MetricEvent with its Context; MinervaMetricsManager queues one per message so its
 * handler thread can get the client and record the event.
 */
package com.amazon.h2settingsfortablet.metrics;

import android.content.Context;

import com.amazon.minerva.client.api.MetricEvent;

public class MetricData {
    private final MetricEvent mMetricEvent;
    private final Context mContext;

    public MetricData(final MetricEvent metricEvent, final Context context){
        this.mContext = context;
        this.mMetricEvent = metricEvent;
    }

    public Context getContext() {
        return mContext;
    }

    public MetricEvent getMetricEvent() {
        return mMetricEvent;
    }
}
