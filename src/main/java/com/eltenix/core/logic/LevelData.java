/*
 * Tracks currency per level in three tallies (earned, spent, bought) and a running balance that
 * each change also moves. markReached stamps the time and the isNew flag, and MetricsStorage sends
 * the data only once that timestamp is above zero. With unlimitedBalance the tallies still change
 * but the balance never does.
 */
package com.eltenix.core.logic;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Currency flow of one level: the balance, and what was earned, spent and bought on it. The
 * timestamp is set when the level is reached; until then the level data is not sent.
 */
public class LevelData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int levelId;
    private final boolean unlimitedBalance;
    private long timestamp;
    private boolean isNew;
    private HashMap<String, Integer> balance = new HashMap<>();
    private final HashMap<String, Integer> earned = new HashMap<>();
    private final HashMap<String, Integer> spent = new HashMap<>();
    private final HashMap<String, Integer> bought = new HashMap<>();

    public LevelData(int levelId, boolean unlimitedBalance) {
        this.levelId = levelId;
        this.unlimitedBalance = unlimitedBalance;
    }

    /** A null balance leaves the current one. */
    public void setBalance(HashMap<String, Integer> balance) {
        // The map is copied, so later changes to the caller's map leave this level's balance
        // alone.
        if (balance != null) this.balance = new HashMap<>(balance);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void markReached(boolean isNew) {
        this.timestamp = DeviceUtils.getCurrentUnixTime();
        this.isNew = isNew;
    }

    public void upEarned(String currencyCode, int amount) {
        add(earned, currencyCode, amount);
        add(balance, currencyCode, amount);
    }

    public void upSpend(String currencyCode, int amount) {
        add(spent, currencyCode, amount);
        add(balance, currencyCode, -amount);
    }

    public void upBought(String currencyCode, int amount) {
        add(bought, currencyCode, amount);
        add(balance, currencyCode, amount);
    }

    private void add(HashMap<String, Integer> map, String currencyCode, int amount) {
        // The identity check picks out the balance map: with unlimitedBalance, earning 5 gold adds
        // 5 to earned and leaves balance unchanged.
        if (map == balance && unlimitedBalance) return;
        Integer old = map.get(currencyCode);
        // A currency seen for the first time starts from 0, so spending 3 of it gives spent 3 and
        // balance -3.
        map.put(currencyCode, (old == null ? 0 : old) + amount);
    }

    /** The same level with the balance carried over and nothing else. */
    public LevelData createLevelDataForClone() {
        // The clone has timestamp 0 and empty tallies, so it is not sent until the level is
        // reached again.
        LevelData data = new LevelData(levelId, unlimitedBalance);
        data.setBalance(balance);
        return data;
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("level", levelId);
            obj.put("timestamp", timestamp);
            obj.put("isNew", isNew);
            // Empty maps are left out, so a level with no currency activity sends only level,
            // timestamp and isNew.
            if (!balance.isEmpty()) obj.put("balance", new JSONObject(balance));
            if (!earned.isEmpty()) obj.put("earned", new JSONObject(earned));
            if (!spent.isEmpty()) obj.put("spent", new JSONObject(spent));
            if (!bought.isEmpty()) obj.put("bought", new JSONObject(bought));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return "LevelData{level=" + levelId + ", timestamp=" + timestamp + ", balance=" + balance + '}';
    }
}
