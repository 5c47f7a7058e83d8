package com.eltenix.core.logic.people;

import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.data.metrics.aggregated.people.PeopleMetric;
import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * The active user's people data (gender, age) changed since the last batch.
 */
public class PeopleStorage implements Serializable {
    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> changes = new HashMap<>();

    public void setGender(Gender gender) {
        set("gender", gender.name().toLowerCase(Locale.US));
    }

    public void setAge(int age) {
        set("age", age);
    }

    /** Keys the server excludes are dropped. */
    private void set(String key, Object value) {
        NetworkStorage networkStorage = SDKClient.getInstance().getNetworkStorage();
        if (networkStorage != null && networkStorage.isExcludedPeopleKey(key)) {
            CoreLog.i("ElteNix", "People key '" + key + "' is excluded by the server");
            return;
        }
        changes.put(key, value);
    }

    public boolean hasChanges() {
        return !changes.isEmpty();
    }

    /** The changes as a metric, then forgotten; null when there are none. */
    public PeopleMetric toPeopleMetric() {
        if (changes.isEmpty()) return null;
        PeopleMetric metric = new PeopleMetric(changes);
        changes = new HashMap<>();
        return metric;
    }
}
