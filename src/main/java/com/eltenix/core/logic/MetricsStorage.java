/*
 * Collects one batch of a user's metrics by level, in a TreeMap so that levels serialize in
 * ascending order. Each level's UserMetrics holds its LevelData, its simple metrics and its
 * aggregated metrics by code. Currency calls and setLevel go to the given level's LevelData, and
 * the level is created on first use. toJSON gathers simple metrics into one entries array per code
 * and writes each aggregated metric whole under its code.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One batch of a user's metrics, kept per level. Sent as
 * {"<level>": {"ld": level data, "<metric code>": {"entries": [...]}, ...}, ...}.
 */
public class MetricsStorage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final TreeMap<Integer, UserMetrics> levels = new TreeMap<>();
    private String userId;
    private String prevUserId;

    public MetricsStorage() {
    }

    public MetricsStorage(int level) {
        // Creates the level's entry at once, so later currency and level calls find it.
        getLevelMetrics(level);
    }

    private UserMetrics getLevelMetrics(int level) {
        UserMetrics metrics = levels.get(level);
        if (metrics == null) levels.put(level, metrics = new UserMetrics(level, false, null));
        return metrics;
    }

    /**
     * A null metric, or one the server excludes, adds nothing.
     */
    public boolean addMetric(int level, Metric metric) {
        if (metric == null) return false;
        // Until the worker settings are known the storage is null, and every metric is accepted.
        NetworkStorage networkStorage = SDKClient.getInstance().getNetworkStorage();
        if (networkStorage != null && !networkStorage.isAllowed(metric)) {
            CoreLog.i("ElteNix", "Metric '" + metric.getMetricName() + "' is excluded by the server");
            return false;
        }
        CoreLog.d("ElteNix", "Metric '" + metric.getMetricName() + "' added on level " + level);
        return getLevelMetrics(level).addMetric(metric);
    }

    /**
     * Tags the metric with the progressions open now ("inProgress") before adding it.
     */
    public boolean addMetric(int level, Metric metric, ArrayList<String> openedProgressionNames) {
        if (metric != null && openedProgressionNames != null && openedProgressionNames.size() > 0) {
            // The list is copied, so progressions opened or closed later do not change what this
            // metric carries.
            metric.addRecordParameter("inProgress", new ArrayList<>(openedProgressionNames));
        }
        return addMetric(level, metric);
    }

    public int size() {
        int size = 0;
        for (UserMetrics metrics : levels.values()) size += metrics.getMetricsCount();
        return size;
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            for (Map.Entry<Integer, UserMetrics> level : levels.entrySet()) {
                UserMetrics metrics = level.getValue();
                JSONObject levelJson = new JSONObject();
                // Level data is sent only after setLevel stamps it; a level made by
                // copyEndLevelResources stays at timestamp 0 until it is reached again.
                if (metrics.getLevelData().getTimestamp() > 0) {
                    levelJson.put("ld", metrics.getLevelData().toJSON());
                }
                for (Metric metric : metrics.getSimpleMetrics()) {
                    // optJSONObject gives null for an unseen code, so the first metric of a code
                    // creates its entries group and later ones append: two tr metrics give one tr
                    // group with two entries.
                    JSONObject group = levelJson.optJSONObject(metric.getMetricCode());
                    if (group == null) levelJson.put(metric.getMetricCode(), group = new JSONObject().put("entries", new JSONArray()));
                    group.getJSONArray("entries").put(metric.toJSON());
                }
                for (Map.Entry<String, AggregatedMetric> aggregated : metrics.getAggregatedMetrics().entrySet()) {
                    levelJson.put(aggregated.getKey(), aggregated.getValue().toJSON());
                }
                // A level with no reached data and no metrics yields an empty object and is
                // skipped.
                if (levelJson.length() > 0) obj.put(String.valueOf(level.getKey()), levelJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /** The level is reached now, with the given balance when not null. */
    public void setLevel(int level, HashMap<String, Integer> resources, boolean isNew) {
        // setBalance ignores null, so a null resources map keeps the carried-over balance.
        LevelData levelData = getLevelMetrics(level).getLevelData();
        levelData.setBalance(resources);
        levelData.markReached(isNew);
    }

    public void upSpend(int level, int value, String currencyName) {
        getLevelMetrics(level).addSpent(currencyName, value);
    }

    public void upEarned(int level, int value, String currencyName) {
        getLevelMetrics(level).addEarned(currencyName, value);
    }

    public void upBought(int level, int value, String currencyName) {
        getLevelMetrics(level).addBought(currencyName, value);
    }

    /** Starts the level with the balance the old storage ended it with. */
    public void copyEndLevelResources(int level, MetricsStorage old) {
        if (old != null && old.levels.get(level) != null) {
            // Replaces whatever this storage already held for the level; when the old storage
            // lacks the level, nothing changes.
            levels.put(level, old.levels.get(level).cloneEmpty());
        }
    }

    /** Moves the other storage's people data ("pl") into this one, level by level. */
    public void absorbPeopleData(MetricsStorage other) {
        for (Map.Entry<Integer, UserMetrics> level : other.levels.entrySet()) {
            // remove takes the pl metric out of the other storage, so after the move the people
            // data sits in one storage only.
            AggregatedMetric people = level.getValue().getAggregatedMetrics().remove("pl");
            // This adds straight to the level's UserMetrics and skips the server filter in
            // addMetric.
            if (people != null) getLevelMetrics(level.getKey()).addMetric(people);
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPrevUserId() {
        return prevUserId;
    }

    public void setPrevUserId(String prevUserId) {
        this.prevUserId = prevUserId;
    }
}
