package com.eltenix.push.data.metrics;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONObject;

/**
 * The device's push token; only the newest one is kept.
 */
public class c extends Metric {
    private static final long serialVersionUID = 1L;

    private final String token;

    public c(String token) {
        super("Push Token", "pt");
        this.token = token;
    }

    @Override
    public JSONObject toJSON() {
        return toJSON("token", token);
    }
}
