/*
 * Records purchases paid in in-game currency under code ip. Each instance starts with itself as
 * its only entry, so merging appends the other's whole list and one instance stands for many
 * purchases in order.
 */
package com.eltenix.core.data.metrics.aggregated.ingamepurchase;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchases made with in-game currency; merged ones are kept in order.
 */
public class InGamePurchaseMetric extends AggregatedMetric {
    private static final long serialVersionUID = 1L;

    private final String purchaseId;
    private final int amount;
    private final int price;
    private final String currency;
    private final ArrayList<InGamePurchaseMetric> entries = new ArrayList<>();

    public InGamePurchaseMetric(String purchaseId, int amount, int price, String currency) {
        super("In Game Purchase", "ip");
        this.purchaseId = purchaseId;
        this.amount = amount;
        this.price = price;
        this.currency = currency;
        entries.add(this);
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    @Override
    public boolean addEntry(Metric entry) {
        // Appending the other's list rather than the other object keeps entries flat: merging a
        // two-entry metric into a one-entry one gives three.
        return entries.addAll(((InGamePurchaseMetric) entry).entries);
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (InGamePurchaseMetric entry : entries) {
                // The inherited toJSON gives each purchase its own timestamp and record
                // parameters.
                array.put(entry.toJSON("id", entry.purchaseId, "amount", entry.amount, "price", entry.price, "currency", entry.currency));
            }
            obj.put("entries", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
