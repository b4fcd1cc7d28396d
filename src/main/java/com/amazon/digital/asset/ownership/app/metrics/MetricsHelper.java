package com.amazon.digital.asset.ownership.app.metrics;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.Priority;

public class MetricsHelper
{
    private final MetricsFactory metricsFactory;

    public MetricsHelper(MetricsFactory metricsFactory)
    {
        this.metricsFactory = metricsFactory;
    }

    /**
     * @return a MetricEvent for the given method or operation
     */
    public MetricEvent getMetricEvent(String method)
    {
        // Every event uses the same fixed source name, so events differ only by the method string.
        return metricsFactory.createMetricEvent("DigitalAssetOwnershipClient", method);
    }

    /**
     * records the MetricEvent with a standard Priority.NORMAL priority
     */
    public void closeMetricEvent(MetricEvent metricEvent)
    {
        // Priority is fixed; callers cannot record an event with any other priority.
        metricsFactory.record(metricEvent, Priority.NORMAL);
    }
}
