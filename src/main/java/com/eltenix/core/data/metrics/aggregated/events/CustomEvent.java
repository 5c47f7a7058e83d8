/*
 * Groups custom event records under their event names, so many events of code ce travel as one
 * batch item. addEntry folds another instance's lists into this one: records under a known name
 * are appended, and unseen names go after the rest in insertion order. toJSON flattens everything
 * into one entries array and tags each record with its name and its own record parameters.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom event records by event name; a new metric holds one name.
 */
public class CustomEvent extends AggregatedMetric {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, ArrayList<CustomEventRecord>> events = new LinkedHashMap<>();

    public CustomEvent(String eventName, CustomEventRecord record) {
        super("Custom Event", "ce");
        ArrayList<CustomEventRecord> records = new ArrayList<>();
        records.add(record);
        events.put(eventName, records);
    }

    /** The first event name held. */
    public String getEventName() {
        return events.keySet().iterator().next();
    }

    @Override
    public boolean addEntry(Metric entry) {
        // The cast requires that only metrics of code ce are merged here; any other Metric throws
        // ClassCastException.
        for (Map.Entry<String, ArrayList<CustomEventRecord>> event : ((CustomEvent) entry).events.entrySet()) {
            ArrayList<CustomEventRecord> records = events.get(event.getKey());
            if (records == null) events.put(event.getKey(), records = new ArrayList<>());
            records.addAll(event.getValue());
        }
        return true;
    }

    @Override
    public int size() {
        // Counts records, not names: names holding 3 and 2 records give 5.
        int size = 0;
        for (ArrayList<CustomEventRecord> records : events.values()) size += records.size();
        return size;
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        // Parameters go to each record rather than to this metric, so a tag such as inProgress
        // reaches every record already merged, and toJSON writes it per record.
        for (ArrayList<CustomEventRecord> records : events.values()) {
            for (CustomEventRecord record : records) record.addRecordParameter(key, value);
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray entries = new JSONArray();
            for (Map.Entry<String, ArrayList<CustomEventRecord>> event : events.entrySet()) {
                for (CustomEventRecord record : event.getValue()) {
                    JSONObject recordJson = record.toJSON();
                    recordJson.put("name", event.getKey());
                    putDataProperties(recordJson, record.getRecordParameters());
                    entries.put(recordJson);
                }
            }
            obj.put("entries", entries);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
