// Stand-in for the device metrics client's event (com.amazon.client.metrics.MetricEvent). Only the
// members the app calls.
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One metric event of a program and source, holding counters and timers.
 */
public class MetricEvent {

    private final String mProgram;
    private final String mSource;
    private final Map<String, Double> mCounters = new LinkedHashMap<String, Double>();
    private final Map<String, Double> mTimers = new LinkedHashMap<String, Double>();

    MetricEvent(final String program, final String source) {
        mProgram = program;
        mSource = source;
    }

    /**
     * Adds the value to the named counter.
     */
    public void addCounter(final String name, final double value) {
        final Double current = mCounters.get(name);
        mCounters.put(name, current == null ? value : current + value);
    }

    /**
     * Sets the named timer, in milliseconds.
     */
    public void addTimer(final String name, final double value) {
        mTimers.put(name, value);
    }

    @Override
    public String toString() {
        return "MetricEvent{program=" + mProgram + ", source=" + mSource + ", counters=" + mCounters
                + ", timers=" + mTimers + "}";
    }
}
