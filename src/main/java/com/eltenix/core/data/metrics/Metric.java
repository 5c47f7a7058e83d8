package com.eltenix.core.data.metrics;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics record: a name for the log, a short code that keys it in a batch, its creation
 * time and record parameters (such as the progressions open when it was added).
 */
public abstract class Metric implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String metricName;
    private final String metricCode;
    private final long timestamp;
    private HashMap<String, Object> recordParameters = new HashMap<>();

    protected Metric(String metricName, String metricCode) {
        this.metricName = metricName;
        this.metricCode = metricCode;
        this.timestamp = DeviceUtils.getCurrentUnixTime();
    }

    public String getMetricName() {
        return metricName;
    }

    public String getMetricCode() {
        return metricCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void addRecordParameter(String key, Object value) {
        recordParameters.put(key, value);
    }

    /** The entry sent for this metric. */
    public abstract JSONObject toJSON();

    /** A simple metric's entry: its timestamp, the given values and the record parameters. */
    protected JSONObject toJSON(Object... namesAndValues) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("timestamp", timestamp);
            for (int i = 0; i < namesAndValues.length; i += 2) {
                obj.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putDataProperties(obj, recordParameters);
        return obj;
    }

    /** Collections become JSON arrays. */
    protected void putDataProperties(JSONObject obj, HashMap<String, Object> properties) {
        try {
            for (Map.Entry<String, Object> property : properties.entrySet()) {
                Object value = property.getValue();
                obj.put(property.getKey(), value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
