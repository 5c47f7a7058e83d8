/*
 * Describes one finished session under code gs, built from times, events and a pause total the
 * caller supplies.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.metrics.Metric;

import org.json.JSONObject;

/**
 * A closed session: start and end time, how it began and ended, and the pauses merged into it.
 */
public class GameSessionMetric extends Metric {
    private static final long serialVersionUID = 1L;

    private final long startTime;
    private final StartSessionEvent startEvent;
    private final long endTime;
    private final EndSessionEvent endEvent;
    private final long delay;

    public GameSessionMetric(long startTime, StartSessionEvent startEvent, long endTime, EndSessionEvent endEvent, long delay) {
        super("Game Session", "gs");
        this.startTime = startTime;
        this.startEvent = startEvent;
        this.endTime = endTime;
        this.endEvent = endEvent;
        this.delay = delay;
    }

    @Override
    public JSONObject toJSON() {
        // Duration leaves out pauses: start 1000, end 1600 and delay 120 give 480. Both events are
        // sent by name, so neither may be null.
        return toJSON("start", startTime, "startEvent", startEvent.name(), "end", endTime,
                "endEvent", endEvent.name(), "delay", delay, "duration", endTime - startTime - delay);
    }
}
