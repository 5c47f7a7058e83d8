package com.eltenix.core.data.metrics.aggregated.progression.params;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of a progression event (duration and the like), sent as {"params": {...}}.
 */
public class ProgressionEventParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, Object> params = new HashMap<>();

    /** The other's values win. */
    public void merge(ProgressionEventParams other) {
        params.putAll(other.params);
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("params", new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
