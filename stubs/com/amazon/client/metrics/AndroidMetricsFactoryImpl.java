// Stand-in for the platform's metrics service, which is not available here: recording writes the
// event's counters and timers to the log.
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

public class AndroidMetricsFactoryImpl implements MetricsFactory {

    private static final String TAG = "Metrics";
    private static final AndroidMetricsFactoryImpl INSTANCE = new AndroidMetricsFactoryImpl();

    public static MetricsFactory getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent metricEvent, Priority priority) {
        Log.i(TAG, priority + " " + metricEvent);
    }
}
