package com.eltenix.core.data.metrics.aggregated;

import com.eltenix.core.data.metrics.Metric;

/**
 * A metric that absorbs later metrics of its code; its JSON is {"entries": [...]}.
 */
public abstract class AggregatedMetric extends Metric {
    private static final long serialVersionUID = 1L;

    protected AggregatedMetric(String metricName, String metricCode) {
        super(metricName, metricCode);
    }

    /** Merges an entry of the same code into this one. */
    public abstract boolean addEntry(Metric entry);

    /** The number of records held. */
    public abstract int size();
}
