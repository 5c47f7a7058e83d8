/*
 * Holds the server-supplied sending configuration and the rules that decide which metrics and
 * people keys may be sent. The JSON constructor reads batch size, send interval, event parameter
 * count, worker, session delay and exclusion rules. Exclusion is either total, through excludeAll,
 * or a map from metric code to excluded values. In that map a missing code allows everything, an
 * empty list blocks the whole code, and a non-empty list blocks matching event names, tutorial
 * steps, purchase ids or network names.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.data.metrics.aggregated.ingamepurchase.InGamePurchaseMetric;
import com.eltenix.core.data.metrics.simple.SocialConnectMetric;
import com.eltenix.core.data.metrics.simple.SocialPostMetric;
import com.eltenix.core.data.metrics.simple.TutorialMetric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class NetworkStorage implements Serializable {
    public static final String TAG = NetworkStorage.class.getSimpleName();
    private static final long serialVersionUID = 5L;

    /**
     * These defaults hold only with the no-argument constructor or a null config. A JSON config
     * overwrites each value, and missing keys give org.json's opt defaults of 0 or an empty
     * string. timeForRequest is in seconds, as getTimeForRequestMillis multiplies it by 1000.
     */
    private long timeForRequest = 120;
    private int countForRequest = 10;
    private int eventParamsCount = 10;
    private String worker = "";
    private long sessionDelay = 20;
    /**
     * Maps a metric code to its excluded values, kept as the raw items parsed from JSON.
     */
    private HashMap<String, ArrayList<Object>> excludedParams = new HashMap<>();
    private String configVersion;
    private boolean useCustomUdid;
    /**
     * When true, isAllowed rejects every metric and isExcludedPeopleKey accepts every key as
     * excluded, whatever excludedParams holds.
     */
    private boolean excludeAll;
    private long serverTime;

    public NetworkStorage() {
        excludedParams = new HashMap<>();
    }

    public NetworkStorage(JSONObject config) {
        if (config != null) {
            worker = config.optString("worker");
            countForRequest = config.optInt("countForRequest");
            timeForRequest = config.optLong("timeForRequest");
            eventParamsCount = config.optInt("eventParamsCount");
            sessionDelay = config.optLong("sessionDelay");
            serverTime = config.optLong("serverTime");

            Object objExclude = config.opt("exclude");
            if (objExclude != null) {
                // Only the string "all" excludes everything. An "exclude" value of another type
                // leaves excludedParams empty.
                if (objExclude instanceof String && objExclude.equals("all")) {
                    excludeAll = true;
                } else {
                    if (objExclude instanceof JSONObject) {
                        JSONObject excludeJson = (JSONObject) objExclude;
                        // A new map replaces the field, so each config builds its rules from
                        // scratch.
                        excludedParams = new HashMap<>();
                        for (Iterator<String> it = excludeJson.keys(); it.hasNext(); ) {
                            String key = it.next();
                            // Each code's value is read as an array, and its items are kept in
                            // order with their JSON types.
                            JSONArray values = excludeJson.optJSONArray(key);
                            ArrayList<Object> objects = new ArrayList<>();
                            for (int i = 0; i < values.length(); i++) {
                                Object object = values.opt(i);
                                objects.add(object);
                            }
                            excludedParams.put(key, objects);
                        }
                    }
                }
            } else {
                // Without an "exclude" key there are no per-code rules.
                excludedParams = new HashMap<>();
            }
            configVersion = config.optString("configVersion");
            useCustomUdid = config.optBoolean("useCustomUDID");
        }
    }

    /**
     * Returns true when the metric may be sent, looking rules up by the metric's code. For
     * example, a tutorial code mapped to [3, 5] rejects steps 3 and 5 and allows step 4. A code
     * mapped to [] rejects every metric with that code.
     */
    public boolean isAllowed(Metric metric) {
        if (!excludeAll) {
            String metricCode = metric.getMetricCode();
            ArrayList<Object> objects = excludedParams.get(metricCode);
            if (objects == null) {
                return true;
            }
            // An empty exclusion list blocks the whole metric
            if (objects.size() == 0) {
                return false;
            }
            try {
                if (metric instanceof CustomEvent) {
                    String eventName = ((CustomEvent) metric).getEventName();
                    for (Object object : objects) {
                        if (object.equals(eventName)) {
                            return false;
                        }
                    }
                    return true;
                } else if (metric instanceof TutorialMetric) {
                    int step = ((TutorialMetric) metric).getStep();
                    for (Object object : objects) {
                        // Each excluded item is cast to Integer. Any other type throws, and the
                        // catch below then allows the metric.
                        int num = (Integer) object;
                        if (num == step) {
                            return false;
                        }
                    }
                    return true;
                } else if (metric instanceof InGamePurchaseMetric) {
                    String purchaseName = ((InGamePurchaseMetric) metric).getPurchaseId();
                    for (Object object : objects) {
                        if (object.equals(purchaseName)) {
                            return false;
                        }
                    }
                    return true;
                } else if (metric instanceof SocialConnectMetric || metric instanceof SocialPostMetric) {
                    SocialConnectMetric connectMetric = metric instanceof SocialConnectMetric ? (SocialConnectMetric) metric : null;
                    SocialPostMetric postMetric = metric instanceof SocialPostMetric ? (SocialPostMetric) metric : null;
                    String socialNetworkName = null;
                    if (connectMetric != null) {
                        socialNetworkName = connectMetric.getNetworkName();
                    } else if (postMetric != null) {
                        socialNetworkName = postMetric.getNetworkName();
                    }
                    if (socialNetworkName != null) {
                        for (Object object : objects) {
                            if (object.equals(socialNetworkName)) {
                                return false;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while matching, such as a cast error, allows the metric rather than
                // blocking it.
                return true;
            }
        } else {
            return false;
        }
        // Reached for metric types without a value-matching rule, so a non-empty list never blocks
        // them; only an empty list does.
        return true;
    }

    public long getTimeForRequestMillis() {
        // Converts seconds to milliseconds; for example, the default 120 gives 120000.
        return timeForRequest * 1000;
    }

    public int getCountForRequest() {
        return countForRequest;
    }

    public int getEventParamsCount() {
        return eventParamsCount;
    }

    public String getWorker() {
        return worker;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void clearExcluded() {
        // Clears the per-code rules only; excludeAll keeps its value.
        if (excludedParams != null) {
            excludedParams.clear();
        }
    }

    public void setWorker(String worker) {
        this.worker = worker;
    }

    public void setTimeForRequest(int timeForRequest) {
        this.timeForRequest = timeForRequest;
    }

    public void setCountForRequest(int countForRequest) {
        this.countForRequest = countForRequest;
    }

    public void setEventParamsCount(int eventParamsCount) {
        this.eventParamsCount = eventParamsCount;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\nNetworkStorage:");
        sb.append("\n").append("Worker: ").append(worker);
        return sb.toString();
    }

    public void clearConfigVersion() {
        // A null version stays null; any other value becomes the empty string.
        if (configVersion != null) {
            configVersion = "";
        }
    }

    public boolean isUseCustomUdid() {
        return useCustomUdid;
    }

    public void setUseCustomUdid(boolean useCustomUdid) {
        this.useCustomUdid = useCustomUdid;
    }

    public long getSessionDelay() {
        return sessionDelay;
    }

    public boolean isExcludedPeopleKey(String key) {
        // People keys are excluded through the "pl" code list, and all of them under excludeAll.
        if (excludeAll) return true;
        ArrayList<Object> excludedPeopleKeys = excludedParams.get("pl");
        if (excludedPeopleKeys != null) {
            // contains compares the key by equals against the raw JSON items, so only string
            // entries can match.
            return excludedPeopleKeys.contains(key);
        } else {
            return false;
        }
    }
}
