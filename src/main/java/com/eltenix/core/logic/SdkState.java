/*
 * Serializable SDK state: current user, level, install and last-send times, seen transaction ids,
 * tutorial steps, people data, queued metric storages and progression records. Storages form a
 * queue capped at 100 where the oldest is dropped first, and drainStorages hands the whole queue
 * to the caller. Each progression call goes through ensureProgression first and then delegates to
 * ProgressionMetric for merging, counting, extracting and clearing.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.ReferralMetric;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionMetric;
import com.eltenix.core.logic.people.PeopleStorage;

import java.io.Serializable;
import java.util.ArrayList;

public class SdkState implements Serializable {
    public static final String TAG = SdkState.class.getSimpleName();
    private static final long serialVersionUID = 2L;
    private ReferralMetric referralMetric;

    private boolean initialized = false;

    private int level = 1;
    private String userId = "";
    private String previousUserId;
    private String appVersion;
    private ArrayList<MetricsStorage> storages = new ArrayList<>();
    private ArrayList<String> transactionIds = new ArrayList<>();
    private ArrayList<Integer> tutorialSteps = new ArrayList<>();
    private long installDate;
    private long lastSendInfoTime;
    private PeopleStorage people = new PeopleStorage();
    private ProgressionMetric progression = new ProgressionMetric();
    private String cuid;

    /**
     * Puts the earlier storages in front of the current ones, keeping the oldest first, without
     * applying the 100 cap.
     */
    public void addStorages(ArrayList<MetricsStorage> earlierStorages) {
        storages.addAll(0, earlierStorages);
    }

    /**
     * At 100 storages the oldest is removed before appending, so this method never takes the list
     * past 100.
     */
    public synchronized void addStorage(MetricsStorage metricsStorage) {
        if (storages.size() >= 100)
            removeOldestStorage();
        storages.add(metricsStorage);
    }

    public void addTutorialStep(int tutorialStep) {
        tutorialSteps.add(tutorialStep);
    }

    public void removeOldestStorage() {
        if (storages.size() != 0)
            storages.remove(0);
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    public int getPeopleStatus() {
        // Returns 1 when the people storage reports changes, and 0 otherwise or when there is no
        // people storage.
        return people != null && people.hasChanges() ? 1 : 0;
    }

    /**
     * @return the installDate
     */
    public long getInstallDate() {
        return installDate;
    }

    /**
     * @return the lastSendInfoTime
     */
    public long getLastSendInfoTime() {
        return lastSendInfoTime;
    }

    public boolean hasTransactions() {
        return transactionIds.size() != 0;
    }

    /**
     * Returns true when the id was seen before. Otherwise it records the id and returns false, so
     * the first call for an id gives false and later calls give true.
     */
    public boolean registerTransaction(String transactionId) {

        if (transactionIds.contains(transactionId))
            return true;
        else {
            transactionIds.add(transactionId);
            return false;
        }
    }

    public boolean containsTutorialStep(int tutorialStep) {
        boolean contains = false;
        // A null list is replaced with an empty one, and the step counts as absent.
        if (tutorialSteps != null) {

            for (Integer step : tutorialSteps) {
                // Each stored Integer is unboxed, so steps compare by value rather than by
                // reference.
                if (step == tutorialStep) {
                    contains = true;
                    break;
                }
            }

        } else
            tutorialSteps = new ArrayList<>();

        return contains;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @return the previousUserId
     */
    public String getPreviousUserId() {
        return previousUserId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCuid() {
        return cuid;
    }

    /**
     * @return the referralMetric
     */
    public ReferralMetric getReferralMetric() {
        return referralMetric;
    }

    /**
     * @return the people
     */
    public PeopleStorage getPeople() {
        // Created lazily so callers never get null.
        if (people == null)
            people = new PeopleStorage();

        return people;
    }

    /**
     * @return the storages
     */
    public ArrayList<MetricsStorage> drainStorages() {
        // The caller takes the old list; later storages go into the fresh one and never reach the
        // drained list.
        ArrayList<MetricsStorage> drained = storages;
        storages = new ArrayList<>();
        return drained;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
        // Every user change, even to the same id, resets the last send time to 0.
        this.lastSendInfoTime = 0;
    }

    /**
     * @param previousUserId the previousUserId to set
     */
    public void setPreviousUserId(String previousUserId) {
        this.previousUserId = previousUserId;
    }

    /**
     * @param installDate the installDate to set
     */
    public void setInstallDate(long installDate) {
        this.installDate = installDate;
    }

    /**
     * @param referralMetric the referralMetric to set
     */
    public void setReferralMetric(ReferralMetric referralMetric) {
        this.referralMetric = referralMetric;
    }

    /**
     * @param lastSendInfoTime the lastSendInfoTime to set
     */
    public void setLastSendInfoTime(long lastSendInfoTime) {
        this.lastSendInfoTime = lastSendInfoTime;
    }

    @Override
    public String toString() {
        return "Level: " + level +
                " UserId: " + userId;
    }

    public boolean mergeProgression(ProgressionMetric metric) {
        ensureProgression();
        return progression.mergeMetric(metric);
    }

    public int getProgressionCount() {
        ensureProgression();
        return progression.size();
    }

    public void clearOpenedProgression() {
        ensureProgression();
        progression.removeOpened();
    }

    public ProgressionMetric extractCompletedProgression() {
        ensureProgression();
        // May return null when there are no Closed records.
        return progression.extractCompleted();
    }

    public ArrayList<String> getOpenedProgressionNames() {
        ensureProgression();
        return progression.getOpenedEventNames();
    }

    /**
     * Null guard: each progression method calls this first, so a null field becomes an empty
     * metric.
     */
    private void ensureProgression() {
        if (progression == null) {
            progression = new ProgressionMetric();
        }
    }
}
