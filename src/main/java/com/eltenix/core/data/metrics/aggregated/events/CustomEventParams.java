/*
 * Holds a custom event's parameters in three maps by value type: numbers, strings, and dates kept
 * as longs. The getters return the live maps for callers to fill, and getParamsCount sums their
 * sizes.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Parameters of a custom event, by type.
 */
public class CustomEventParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, Number> numberParams = new HashMap<>();
    private final HashMap<String, String> stringParams = new HashMap<>();
    private final HashMap<String, Long> dateParams = new HashMap<>();

    public HashMap<String, Number> getNumberParams() {
        return numberParams;
    }

    public HashMap<String, String> getStringParams() {
        return stringParams;
    }

    public HashMap<String, Long> getDateParams() {
        return dateParams;
    }

    public int getParamsCount() {
        return numberParams.size() + stringParams.size() + dateParams.size();
    }
}
