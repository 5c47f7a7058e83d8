/*
 * Holds one user's metrics for a level: a LevelData for balance and currency totals, a list of
 * simple metrics, and aggregated metrics keyed by metric code. addMetric routes each incoming
 * Metric by its type. Aggregated metrics are merged into the entry already stored under the same
 * code, and simple metrics with the codes pt, ui, di or ai replace earlier ones. getMetricsCount
 * totals both collections, plus one for the level data. The no-arg constructor leaves every field
 * null; clone and cloneEmpty fill the fields in after calling it.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UserMetrics implements Serializable {
	
	private static final long serialVersionUID = 5L;

    private LevelData levelData;
    private ArrayList<Metric> simpleMetrics;
    /**
     * The key is the code exactly as received. hasMetric compares codes ignoring case, but the
     * containsKey match in addMetric does not, so "AB" and "ab" are stored as two separate
     * entries.
     */
    private HashMap<String, AggregatedMetric> aggregatedMetrics;

    public UserMetrics() {
    }

    public UserMetrics(int levelID, boolean unlimitedBalance, HashMap<String, Integer> startBalance) {
        levelData = new LevelData(levelID, unlimitedBalance);
        levelData.setBalance(startBalance);
        simpleMetrics = new ArrayList<>();
        aggregatedMetrics = new HashMap<>();
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public ArrayList<Metric> getSimpleMetrics() {
        return simpleMetrics;
    }

    public HashMap<String, AggregatedMetric> getAggregatedMetrics() {
        return aggregatedMetrics;
    }

    /**
     * Returns true when either collection holds the code, compared ignoring case; levelData is not
     * consulted.
     */
    public boolean hasMetric(String metricCode) {
    	for (Metric metric : simpleMetrics) {
            if (metric.getMetricCode().equalsIgnoreCase(metricCode)) {
                return true;
            }
        }
    	for (String code : aggregatedMetrics.keySet()) {
    		if (code.equalsIgnoreCase(metricCode)) {
                return true;
            }
        }
        return false;
    }

    public boolean addMetric(Metric metric) {
        if (metric instanceof AggregatedMetric) {
            String code = metric.getMetricCode();

            AggregatedMetric aggregated = (AggregatedMetric) metric;
            // A repeated code folds the new metric into the stored one through addEntry, and
            // addEntry's result becomes the return value; the new object itself is not put in the
            // map.
            if (aggregatedMetrics.containsKey(code)) {
                AggregatedMetric aggregatedMetric = aggregatedMetrics.get(code);
                return aggregatedMetric.addEntry(aggregated);
            } else {
                aggregatedMetrics.put(code, aggregated);
                return true;
            }
        }else{
            // The list is null when this object came from the no-arg constructor without its
            // fields being set afterward.
            if (simpleMetrics == null) {
                simpleMetrics  = new ArrayList<>();
            }
            String metricCode = metric.getMetricCode();

            // For these four codes only the latest metric is kept. Earlier entries with the same
            // code (case-sensitive) are removed before the add, so adding two "pt" metrics leaves
            // just the second.
            if (metricCode.equals("pt") || metricCode.equals("ui") || metricCode.equals("di") || metricCode.equals("ai")) {
                if (simpleMetrics.size() > 0) {
                    removeMetricsByCode(metricCode);
                }
            }

            return simpleMetrics.add(metric);
        }
    }

    /**
     * Uses the iterator's remove so entries can be dropped while walking the list without a
     * ConcurrentModificationException.
     */
    private void removeMetricsByCode(String metricCode) {
        Iterator<Metric> it = simpleMetrics.iterator();
        while (it.hasNext()) {
            Metric metric = it.next();
            if (metric.getMetricCode().equals(metricCode)) {
                it.remove();
            }
        }
    }

    /**
     * Example: 3 simple metrics, two aggregated entries of sizes 2 and 4, and a level timestamp
     * above 0 give 3 + 2 + 4 + 1 = 10.
     */
    public int getMetricsCount() {
        int size = simpleMetrics.size();
        for (AggregatedMetric aggregatedMetric : aggregatedMetrics.values()) {
            size += aggregatedMetric.size();
        }
        if (levelData.getTimestamp() > 0) {
            // +1 for levelData
            size += 1;
        }
        return size;
    }

    public void addEarned(String currencyCode, int amount) {
        levelData.upEarned(currencyCode, amount);
    }

    public void addSpent(String currencyCode, int amount) {
        levelData.upSpend(currencyCode, amount);
    }

    public void addBought(String currencyCode, int amount) {
        levelData.upBought(currencyCode, amount);
    }

    @Override
    public String toString() {
        return "UserMetrics{" +
                "levelData=" + levelData +
                ", simpleMetrics=" + simpleMetrics +
                ", aggregatedMetrics=" + aggregatedMetrics +
                '}';
    }
    
    /**
     * The copy gets its own list and map, but it shares levelData and every Metric object with
     * this instance, so changes to those show in both.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
    	UserMetrics metrics = new UserMetrics();
    	metrics.levelData = levelData;
    	metrics.simpleMetrics = new ArrayList<>();
    	metrics.simpleMetrics.addAll(simpleMetrics);
    	metrics.aggregatedMetrics = new HashMap<>();
    	metrics.aggregatedMetrics.putAll(aggregatedMetrics);
    	return metrics;
    }

    /**
     * Carries over level state only through createLevelDataForClone; both metric collections start
     * empty.
     */
    public UserMetrics cloneEmpty(){
        UserMetrics metrics = new UserMetrics();
        metrics.levelData = levelData.createLevelDataForClone();
        metrics.simpleMetrics = new ArrayList<>();
        metrics.aggregatedMetrics = new HashMap<>();
        return metrics;
    }
}
