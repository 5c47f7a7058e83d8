/*
 * Records a post to a social network with the caller's reason under code sp.
 * ElteNix.socialNetworkPost files it on the current level, and the network is kept by enum name.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.metrics.Metric;

import org.json.JSONObject;

/**
 * A post to a social network, with its reason.
 */
public class SocialPostMetric extends Metric {
    private static final long serialVersionUID = 1L;

    private final String networkName;
    private final String reason;

    public SocialPostMetric(SocialNetwork network, String reason) {
        super("Social Network Post", "sp");
        this.networkName = network.name();
        this.reason = reason;
    }

    public String getNetworkName() {
        return networkName;
    }

    @Override
    public JSONObject toJSON() {
        return toJSON("network", networkName, "reason", reason);
    }
}
