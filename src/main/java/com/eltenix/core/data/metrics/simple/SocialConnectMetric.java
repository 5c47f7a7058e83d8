/*
 * Records a connection to a social network under code sc, keeping only the enum's name, so the
 * metric stores a plain string.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.metrics.Metric;

import org.json.JSONObject;

/**
 * A connection to a social network.
 */
public class SocialConnectMetric extends Metric {
    private static final long serialVersionUID = 1L;

    private final String networkName;

    public SocialConnectMetric(SocialNetwork network) {
        super("Social Network Connect", "sc");
        this.networkName = network.name();
    }

    public String getNetworkName() {
        return networkName;
    }

    @Override
    public JSONObject toJSON() {
        return toJSON("network", networkName);
    }
}
