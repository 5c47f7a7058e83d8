/*
 * Holds one progression event occurrence: its params, lifecycle state and start and end times,
 * written to JSON once closed. The start time is taken when the record is built. finish closes the
 * record, merges the closing record's params into its own and stamps the end time. copyFrom
 * replaces state, params and start time but leaves the end time alone.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ProgressionEventRecord implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private ProgressionState state;
    private ProgressionEventParams params;
    /**
     * Both timestamps come from DeviceUtils.getCurrentUnixTime. endTimestamp stays 0 until finish
     * runs.
     */
    private long startTimestamp;
    private long endTimestamp;

    public ProgressionEventRecord(ProgressionEventParams params, ProgressionState state) {
        this.state = state;
        this.params = params;
        startTimestamp = DeviceUtils.getCurrentUnixTime();
    }

    public boolean isClosed() {
        return state == ProgressionState.Closed;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public JSONObject toJSON() {
        JSONObject result = params.toJSON();
        // A record that was never finished has endTimestamp 0, so span is negative and no duration
        // is written. For example, start 1000 and end 1060 give duration 60, unless the params
        // already carry a non-zero duration.
        final long span = endTimestamp - startTimestamp;
        JSONObject paramsJson = result.optJSONObject("params");
        if (paramsJson.optLong("duration", 0) == 0 && span > 0) {
            try {
                paramsJson.put("duration", span);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "ProgressionEventRecord{" +
                "eventState=" + state +
                ", params=" + params +
                ", timestampStart=" + startTimestamp +
                ", timestampEnd=" + endTimestamp +
                '}';
    }

    public void finish(ProgressionEventRecord newRecord) {
        state = ProgressionState.Closed;
        params.merge(newRecord.params);
        endTimestamp = DeviceUtils.getCurrentUnixTime();
    }

    public ProgressionState getState() {
        return state;
    }

    public void copyFrom(ProgressionEventRecord newRecord) {
        this.state = newRecord.state;
        // This assigns the other record's params object itself, so both records share it
        // afterwards.
        this.params = newRecord.params;
        this.startTimestamp = newRecord.startTimestamp;
    }
}
