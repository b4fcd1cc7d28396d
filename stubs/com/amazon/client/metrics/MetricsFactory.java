// Stand-in for the platform's metrics service, which is not available here.
package com.amazon.client.metrics;

/**
 * Creates metric events and records them.
 */
public interface MetricsFactory {

    MetricEvent createMetricEvent(String program, String source);

    void record(MetricEvent metricEvent, Priority priority);
}
