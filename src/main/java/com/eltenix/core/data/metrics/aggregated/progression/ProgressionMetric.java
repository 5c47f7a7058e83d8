/*
 * Aggregated metric that keeps progression event records grouped by event name and hands them out
 * in ways that drain them. Incoming metrics are folded in through ProgressionMerger, and the
 * merged map then replaces the field. Only Closed records count toward size, are written by toJSON
 * and are moved out by extractCompleted, and those last two remove what they emit. Opened records
 * stay until they are closed or dropped by removeOpened. Lists that become empty are removed from
 * the map.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressionMetric extends AggregatedMetric {
    public static final long serialVersionUID = 1L;

    /**
     * Maps an event name to that name's records; the merger edits these same list objects in
     * place.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> records = new ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>>();

    public ProgressionMetric() {
        // With null params no record is created, so this yields an empty metric, used as a merge
        // target or result holder.
        this(null, null, null);
    }

    public ProgressionMetric(String progressionEventName, ProgressionEventParams params, ProgressionState state) {
        super("Progression Event", "pe");

        // A record is added only when params are given. Its start time is taken now, and the event
        // name becomes the map key.
        if (params != null) {
            CopyOnWriteArrayList<ProgressionEventRecord> records = new CopyOnWriteArrayList<ProgressionEventRecord>();
            records.add(new ProgressionEventRecord(params, state));
            this.records.put(progressionEventName, records);
        }
    }

    @Override
    public boolean addEntry(Metric entry) {
        return mergeMetric((ProgressionMetric) entry);
    }

    public boolean mergeMetric(ProgressionMetric metric) {
        // The other metric's lists serve as the incoming side and can lose records absorbed into
        // this metric's Opened records.
        ProgressionMerger merger = new ProgressionMerger(records, metric.records);
        records = merger.merge();
        // Always reports success; no failure from the merger is turned into false here.
        return true;
    }

    @Override
    public int size() {
        // Counts Closed records only. For example, one name holding [Closed, Opened] and another
        // holding [Closed] give 2.
        int size = 0;
        for (CopyOnWriteArrayList<ProgressionEventRecord> record : records.values()) {
            for (ProgressionEventRecord event : record) {
                if (event.isClosed()) size++;
            }
        }
        return size;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            JSONArray entries = new JSONArray();
            // Serializing drains the metric: each Closed record is written and then removed, and a
            // name whose list ends up empty is removed through the iterator. Calling toJSON twice
            // therefore emits each record once.
            Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> recordsIterator = records.entrySet().iterator();
            while (recordsIterator.hasNext()) {
                Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> element = recordsIterator.next();
                CopyOnWriteArrayList<ProgressionEventRecord> eventRecords = element.getValue();
                appendCompleted(entries, element.getKey(), eventRecords);
                if (eventRecords.size() == 0) recordsIterator.remove();
            }
            result.put("entries", entries);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void appendCompleted(JSONArray array, String eventName, CopyOnWriteArrayList<ProgressionEventRecord> records) throws JSONException {
        ArrayList<ProgressionEventRecord> elementsForRemove = new ArrayList<ProgressionEventRecord>();
        for (ProgressionEventRecord record : records) {
            if (record.isClosed()) {
                JSONObject recordJson = record.toJSON();
                // id and timestamp are put over the record's own JSON, so same-named keys coming
                // from the params are replaced.
                recordJson.put("id", eventName);
                recordJson.put("timestamp", record.getStartTimestamp());
                array.put(recordJson);
                elementsForRemove.add(record);
            }
        }
        // Removal waits until after the loop; iteration over a CopyOnWriteArrayList works on a
        // snapshot in any case.
        records.removeAll(elementsForRemove);
    }

    public ArrayList<String> getOpenedEventNames() {
        ArrayList<String> list = new ArrayList<String>();
        // Each name is listed at most once, at its first Opened record, because of the break.
        Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> recordsIterator = records.entrySet().iterator();
        while (recordsIterator.hasNext()) {
            Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> element = recordsIterator.next();
            CopyOnWriteArrayList<ProgressionEventRecord> eventRecords = element.getValue();
            for (ProgressionEventRecord record : eventRecords) {
                if (record.getState() == ProgressionState.Opened) {
                    list.add(element.getKey());
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Unlike toJSON and extractCompleted, this drops only Opened records and leaves Closed and
     * Closing ones in place.
     */
    public void removeOpened() {
        Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> recordsIterator = records.entrySet().iterator();
        while (recordsIterator.hasNext()) {
            Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> element = recordsIterator.next();
            CopyOnWriteArrayList<ProgressionEventRecord> eventRecords = element.getValue();
            ArrayList<ProgressionEventRecord> elementsForRemove = new ArrayList<ProgressionEventRecord>();
            for (ProgressionEventRecord record : eventRecords) {
                if (record.getState() == ProgressionState.Opened) {
                    elementsForRemove.add(record);
                }
            }
            eventRecords.removeAll(elementsForRemove);
            if (eventRecords.size() == 0) recordsIterator.remove();
        }
    }

    @SuppressWarnings("Convert2Diamond")
    public ProgressionMetric extractCompleted() {
        ProgressionMetric result = new ProgressionMetric();
        String eventName;
        CopyOnWriteArrayList<ProgressionEventRecord> resultRecords;
        CopyOnWriteArrayList<ProgressionEventRecord> eventRecords;

        try {
            Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> recordsIterator = records.entrySet().iterator();
            while (recordsIterator.hasNext()) {
                Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> element = recordsIterator.next();
                eventRecords = element.getValue();
                eventName = element.getKey();

                ArrayList<ProgressionEventRecord> elementsForRemove = new ArrayList<ProgressionEventRecord>();
                for (ProgressionEventRecord record : eventRecords) {
                    if (record.isClosed()) {
                        resultRecords = result.records.get(eventName);
                        if (resultRecords == null) {
                            result.records.put(eventName, new CopyOnWriteArrayList<ProgressionEventRecord>());
                            resultRecords = result.records.get(eventName);
                        }

                        resultRecords.add(record);
                        elementsForRemove.add(record);
                    }
                }
                eventRecords.removeAll(elementsForRemove);
                if (eventRecords.size() == 0) {
                    recordsIterator.remove();
                }
            }
        } catch (Exception e) {
            // On an exception the trace is printed and whatever was gathered so far is still
            // returned.
            e.printStackTrace();
        }

        if (result.records.size() <= 0) {
            result = null;
        }

        return result;
    }
}
