/*
 * Keeps metrics in a local store under the key "MetricsSender" until the SDK can take them.
 * saveMetric appends to that store. sendSavedMetrics later hands every stored metric to the SDK
 * client at its current level and then empties the store.
 */
package com.eltenix.push.utils;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.IOUtils;

import java.util.ArrayList;

public class EventSender {
    public static void sendSavedMetrics(Context context) {
        SDKClient client = SDKClient.getInstance();
        // Without user storages there is no level to use, so the metrics stay saved for a later
        // call.
        if (client.getUsersStorages() != null) {
            ArrayList<Metric> savedMetrics = IOUtils.loadStorage(context, ArrayList.class, "MetricsSender", false);
            if (savedMetrics.size() > 0) {
                int level = client.getUsersStorages().getCurrentLevel();

                for (Metric metric : savedMetrics) {
                    client.addMetric(level, metric);
                }

                // The emptied list is written back so the same metrics are not added again on the
                // next call.
                savedMetrics.clear();
                IOUtils.saveStorage(context, savedMetrics, "MetricsSender", false);
            }
        }
    }

    public static void saveMetric(Context context, Metric metric) {
        ArrayList<Metric> savedMetrics = IOUtils.loadStorage(context, ArrayList.class, "MetricsSender", false);
        // Only one "pt" metric is kept at a time
        if (metric.getMetricCode().equals("pt")) {
            ArrayList<Metric> toDelete = new ArrayList<>();
            for (Metric storageMetric : savedMetrics) {
                if (storageMetric.getMetricCode().equals("pt")) {
                    toDelete.add(storageMetric);
                }
            }

            savedMetrics.removeAll(toDelete);
        }

        savedMetrics.add(metric);
        IOUtils.saveStorage(context, savedMetrics, "MetricsSender", false);
    }
}
