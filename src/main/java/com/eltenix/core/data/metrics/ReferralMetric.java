package com.eltenix.core.data.metrics;

/**
 * Where the install came from, kept in the user's SdkState.
 */
public class ReferralMetric extends Metric {
    private static final long serialVersionUID = 1L;

    private final String source;

    public ReferralMetric(String source) {
        super("Referral", "rf");
        this.source = source;
    }

    @Override
    public org.json.JSONObject toJSON() {
        return toJSON("source", source);
    }
}
