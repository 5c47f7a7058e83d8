package com.eltenix.push.data.metrics;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONObject;

/**
 * A push message of this SDK arrived: its message id ("_k").
 */
public class b extends Metric {
    private static final long serialVersionUID = 1L;

    private final int messageId;

    public b(int messageId) {
        super("Push Received", "pr");
        this.messageId = messageId;
    }

    @Override
    public JSONObject toJSON() {
        return toJSON("messageId", messageId);
    }
}
