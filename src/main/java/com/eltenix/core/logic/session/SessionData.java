/*
 * Records one play session: its start and end time, the level at each end, and the pause time that
 * is left out of its length. The constructor stamps the start and endSession stamps the end, while
 * addDelay may grow the pause between them. toGameSessionMetric turns a finished record into a
 * metric.
 */
package com.eltenix.core.logic.session;

import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.metrics.simple.GameSessionMetric;
import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;

public class SessionData implements Serializable {
    private static final long serialVersionUID = 1L;

    private long startTime=0;
    private long endTime=0;
    private int startLevel=0;
    private int endLevel=0;
    private long delay=0;

    private StartSessionEvent startSessionEvent;
    private EndSessionEvent endSessionEvent;

    public SessionData(int startLevel) {
        this.startTime = DeviceUtils.getCurrentUnixTime();
        this.startLevel = startLevel;
        this.startSessionEvent = StartSessionEvent.New;
        this.delay = 0;
    }

    public void endSession(int endLevel) {
        this.endTime = DeviceUtils.getCurrentUnixTime();
        this.endLevel = endLevel;
        // A non-null end event is what marks the record as finished for toGameSessionMetric.
        this.endSessionEvent = EndSessionEvent.Closed;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getEndLevel() {
        return endLevel;
    }

    public void addDelay(long delay) {
        this.delay += delay;
    }

    public GameSessionMetric toGameSessionMetric() {
        // Returns null until endSession has run, so a session that is still open yields no metric.
        return endSessionEvent == null ? null : new GameSessionMetric(startTime, startSessionEvent, endTime, endSessionEvent, delay);
    }

    @Override
    public String toString() {
        return "SessionData{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", startLevel=" + startLevel +
                ", endLevel=" + endLevel +
                ", delay=" + delay +
                ", startSessionEvent=" + startSessionEvent +
                ", endSessionEvent=" + endSessionEvent +
                '}';
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        // Active length is wall time minus pauses, e.g. start 100, end 400 and delay 50 give 250.
        // Before endSession the end time is 0, so the result is negative.
        return endTime - startTime - delay;
    }
}
