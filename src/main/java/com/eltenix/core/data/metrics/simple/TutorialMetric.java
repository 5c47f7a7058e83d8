/*
 * Records the tutorial step number a user reached under code tr; the step is sent as given, with
 * no range check.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONObject;

/**
 * A tutorial step reached.
 */
public class TutorialMetric extends Metric {
    private static final long serialVersionUID = 1L;

    private final int step;

    public TutorialMetric(int step) {
        super("Tutorial", "tr");
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    @Override
    public JSONObject toJSON() {
        return toJSON("step", step);
    }
}
