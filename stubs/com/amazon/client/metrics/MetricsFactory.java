// Stand-in for the device metrics client's factory interface (com.amazon.client.metrics). Only
// the members the app calls.
package com.amazon.client.metrics;

/**
 * Creates metric events and records them.
 */
public interface MetricsFactory {
    MetricEvent createMetricEvent(String program, String source);

    void record(MetricEvent event);
}
