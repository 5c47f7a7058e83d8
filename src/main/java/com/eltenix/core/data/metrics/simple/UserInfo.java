/*
 * Records a user's id and install date under code ui, sending both as the caller passed them,
 * together with the metric's own timestamp.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONObject;

/**
 * The user's id and install date (0 when unknown).
 */
public class UserInfo extends Metric {
    private static final long serialVersionUID = 1L;

    private final String userId;
    private final long installDate;

    public UserInfo(Context context, String userId, long installDate) {
        super("User Info", "ui");
        this.userId = userId;
        this.installDate = installDate;
    }

    @Override
    public JSONObject toJSON() {
        return toJSON("userId", userId, "installDate", installDate);
    }
}
