/*
 * Keeps the SDK's per-user state as three objects per user key, an SdkState, a MetricsStorage and
 * a SessionManager, held in three maps that share the same keys, with the empty string as the
 * guest key. setActiveUserId picks the key that nearly every other method reads and writes, and
 * most of those methods index the maps directly, so the active user's storages must exist first;
 * ensureStorages, reached through setActiveUserId, getCurrentLevel, setCurrentLevel or
 * setSessionLevel, creates them. Metrics flow through addMetricAtLevel into the active
 * MetricsStorage, and sendStorages later swaps that storage for a fresh one, queues the old one on
 * the SdkState and hands every queued storage to WorkerServerSender. Identity changes (guest to
 * named user, advertising id change, rename) rewrite userId and prevUserId on all three objects,
 * queue a UserInfo metric and flush buffered events.
 */
package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.people.PeopleMetric;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionMetric;
import com.eltenix.core.data.metrics.simple.ApplicationInfo;
import com.eltenix.core.data.metrics.simple.DeviceInfo;
import com.eltenix.core.data.metrics.simple.UserInfo;
import com.eltenix.core.logic.session.SessionData;
import com.eltenix.core.logic.session.SessionManager;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.core.utils.tasks.AgeCalculator;
import com.eltenix.core.utils.tasks.FacebookInfoCallback;
import com.eltenix.core.utils.tasks.FacebookInfoLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Используется для хранения всех данных, необходимых SDK
 */
public class UserStorage implements Serializable {

    private static final long serialVersionUID = 5L;
    /**
     * Transient, so it is not kept through serialization and reads false after deserialization
     * until setNewInstall is called again.
     */
    private transient boolean newInstall;
    private String udids;
    private String advertisingId;

    /**
     * Stays null until a user is set or getCurrentLevel turns it into the guest key "".
     */
    private String activeUserId;

    /**
     * The three maps are kept in step: the methods that create, move or rename storages apply the
     * same change to each of them under the same key.
     */
    private HashMap<String, SdkState> dataStorages = new HashMap<>();
    private HashMap<String, MetricsStorage> metricsStorages = new HashMap<>();
    private HashMap<String, SessionManager> sessionInfos = new HashMap<>();

    public UserStorage() {
        if (dataStorages == null) dataStorages = new HashMap<>();
        if (metricsStorages == null) metricsStorages = new HashMap<>();
        if (sessionInfos == null) sessionInfos = new HashMap<>();
    }

    public void setActiveUserId(String userId) {
        // Because && binds tighter than ||, the full branch runs when no user is active yet (even
        // for a null userId) or when userId is non-null and differs ignoring case; for example,
        // with "Bob" active, a call with "bob" only re-checks the advertising id and the daily
        // info.
        if (activeUserId == null || !activeUserId.equalsIgnoreCase(userId) && userId != null) {
            activeUserId = userId;

            //перенос данных гостя во вкладку с именем игрока при условии,что такая вкладка не существует
            if (dataStorages.get("") != null && dataStorages.get(userId) == null) {
                // Guest data is moved only when the target key has no storage, so an existing
                // user's data is never overwritten; ensureStorages then fills any map still
                // missing an entry for this user.
                moveGuestDataTo(userId);
            }
            ensureStorages(userId);
            CoreLog.i("ElteNix", "Set active userId to " + userId);

            SdkState dataStorage = dataStorages.get(activeUserId);
            // Only a named user gets an install date here, and only once; the guest keeps 0, which
            // is also what sendInitialInfo reports for it.
            if (dataStorage.getInstallDate() == 0 && !activeUserId.equals("")) {
                dataStorage.setInstallDate(DeviceUtils.getCurrentUnixTime());
            }
            // The advertising id check runs before the initial info, so a changed id is already in
            // place when the UserInfo metric is queued.
            checkAdvertisingId();
            sendInitialInfo();
        } else {
            checkAdvertisingId();
            updateDailyInfo();
        }
    }

    /**
     * Создаёт недостающие хранилища для пользователя
     */
    private void ensureStorages(final String userId) {
        if (dataStorages.get(userId) == null) createDataStorage(userId);
        if (metricsStorages.get(userId) == null) createMetricsStorage(userId);
        if (sessionInfos.get(userId) == null) createSessionInfo(userId);
    }

    /**
     * Метод переноса данных SdkState, MetricsStorage, SessionManager
     */
    private void moveGuestDataTo(final String userId) {
        // Expects all three guest entries to exist; the caller checks only the SdkState map.
        SdkState activeDataStorage = dataStorages.get("");
        MetricsStorage activeMetricsStorage = metricsStorages.get("");
        SessionManager activeSessionInfo = sessionInfos.get("");

        // The previous id for all three objects comes from the guest SdkState's userId, which
        // holds the resolved advertising or device id rather than the "" key.
        activeDataStorage.setPreviousUserId(activeDataStorage.getUserId());
        activeMetricsStorage.setPrevUserId(activeDataStorage.getUserId());
        activeSessionInfo.setPrevUserId(activeDataStorage.getUserId());

        activeDataStorage.setUserId(userId);
        activeMetricsStorage.setUserId(userId);
        activeSessionInfo.setUserId(userId);

        dataStorages.remove("");
        metricsStorages.remove("");
        sessionInfos.remove("");

        dataStorages.put(userId, activeDataStorage);
        metricsStorages.put(userId, activeMetricsStorage);
        sessionInfos.put(userId, activeSessionInfo);
    }

    /**
     * The callback runs whenever the loader delivers data and writes straight to the active
     * player, so it affects whichever player is active at that moment.
     */
    private void requestUserInfo() {
        FacebookInfoLoader loader = FacebookInfoLoader.getInstance();
        loader.requestUserInfo(new FacebookInfoCallback() {
            @Override
            public void onInfoReceived(JSONObject userInfo) {
                String gender = userInfo.optString("gender");
                String birthdate = userInfo.optString("birthday");

                if (gender != null) {
                    // Only "male" and "female" map to a gender; any other value, including an
                    // empty one, becomes Unknown.
                    Gender g = gender.equals("male") ? Gender.Male : gender.equals("female") ? Gender.Female : Gender.Unknown;
                    ElteNix.getActivePlayer().setGender(g);
                }

                if (birthdate != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    try {
                        // Backslashes are stripped before parsing, so "01\/15\/1990" becomes
                        // "01/15/1990"; a value that still fails to parse is logged and the age
                        // stays as it was.
                        Date date = sdf.parse(birthdate.replace("\\", ""));
                        int age = new AgeCalculator().calculateAge(date);
                        ElteNix.getActivePlayer().setAge(age);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Acts only for the guest and needs activeUserId to be non-null. When the current advertising
     * id differs, ignoring case, from the stored guest id, all three objects take the new id, keep
     * the old one as previous, and a UserInfo metric is queued at the saved level and sent. A null
     * advertising id or a null stored id leaves everything unchanged.
     */
    public void checkAdvertisingId() {
        if (!activeUserId.equals("")) return;
        SdkState dataStorage = getDataStorage();
        MetricsStorage metricsStorage = getMetricsStorage();
        SessionManager session = getSessionInfo();
        String currentID = dataStorage.getUserId();
        String IDFA = DeviceUtils.CurrentAdId; //IDFA
        /**
         * Ведется проверка IDFA
         */
        if (IDFA != null && currentID != null && !currentID.equalsIgnoreCase(IDFA)) {

            dataStorage.setUserId(IDFA);
            session.setUserId(IDFA);
            metricsStorage.setUserId(IDFA);

            session.setPrevUserId(currentID);
            dataStorage.setPreviousUserId(currentID);
            metricsStorage.setPrevUserId(currentID);

            final UserInfo user = new UserInfo(SDKClient.getInstance().getContext(),
                    IDFA,
                    dataStorage.getInstallDate());

            addMetricAtLevel(user, dataStorage.getLevel());
            SDKClient.getInstance().sendBufferedEvents();
        }
    }

    public void updateDailyInfo() {
        // Both times are divided into whole 86400-second days, so with a last send at 172800 (day
        // 2) and now 259300 (day 3) the info is resent; two sends within the same day index are
        // not.
        long lastSendInfoDay = getLastTime() / 86400L;
        long currentDay = DeviceUtils.getCurrentUnixTime() / 86400L;
        if (currentDay > lastSendInfoDay) {
            sendInitialInfo();
            requestUserInfo();
        }
    }

    /**
     * Queues application, device and user info at the current level, then stamps the last send
     * time so updateDailyInfo waits for the next day before resending.
     */
    private void sendInitialInfo() {
        final Context context = SDKClient.getInstance().getContext();
        addMetricAtLevel(new ApplicationInfo(context), getCurrentLevel());
        addMetricAtLevel(new DeviceInfo(context), getCurrentLevel());

        if (activeUserId.equals("")) {
            // The guest is reported under the current advertising id, or the device id when that
            // is null, with install date 0.
            addMetricAtLevel(new UserInfo(context,
                    DeviceUtils.CurrentAdId == null ? DeviceUtils.getDeviceId(context) : DeviceUtils.CurrentAdId, 0),
                    getCurrentLevel());
        } else {
            addMetricAtLevel(new UserInfo(context,
                    activeUserId,
                    dataStorages.get(activeUserId).getInstallDate()), getCurrentLevel());
        }
        setLastTime(DeviceUtils.getCurrentUnixTime());
        SDKClient.getInstance().sendBufferedEvents();
    }

    public boolean hasTransaction(String id) {
        // Checks every user's state, not just the active one, and stops at the first
        // registerTransaction that returns true, so the states after it are not called.
        for (SdkState dataStorage : dataStorages.values()) {
            if (dataStorage.registerTransaction(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts a fresh storage, started at the current level and holding the old storage's end-level
     * resources and the current ids, under the active key, and returns the old one for sending.
     * The old storage's userId is re-resolved, for example "" becomes the advertising or device
     * id, and its previous id is overwritten only when that changes the value.
     */
    private MetricsStorage replaceMetricsStorage() {
        MetricsStorage metricsStorage = metricsStorages.get(activeUserId);
        MetricsStorage newStorage = new MetricsStorage(getCurrentLevel());

        SdkState dataStorage = getDataStorage();
        metricsStorages.put(activeUserId, newStorage);
        newStorage.copyEndLevelResources(getCurrentLevel(), metricsStorage);
        newStorage.setUserId(dataStorage.getUserId());
        newStorage.setPrevUserId(dataStorage.getPreviousUserId());

        String prevStorageUserId = metricsStorage.getUserId();
        String storageUserId = resolveUserId(activeUserId);
        metricsStorage.setUserId(storageUserId);
        if (!prevStorageUserId.equals(storageUserId)) {
            metricsStorage.setPrevUserId(prevStorageUserId);
        }
        return metricsStorage;
    }

    public boolean addMetric(Metric metric) {
        return addMetricAtLevel(metric, getCurrentLevel());
    }

    public boolean addMetricAtLevel(Metric metric, int level) {
        SdkState dataStorage = dataStorages.get(activeUserId);
        // Progression metrics are first merged into the SdkState, and only what
        // extractCompletedProgression then returns is stored; all other metrics are stored tagged
        // with the names of the progressions still open.
        if (metric instanceof ProgressionMetric) {
            ProgressionMetric progressionMetric = (ProgressionMetric) metric;
            dataStorage.mergeProgression(progressionMetric);
            return metricsStorages.get(activeUserId).addMetric(level, dataStorage.extractCompletedProgression());
        } else {
            return metricsStorages.get(activeUserId).addMetric(level, metric, dataStorage.getOpenedProgressionNames());
        }
    }

    public void setSessionLevel(int level) {
        SessionManager sessionInfo = sessionInfos.get(activeUserId);
        // Unlike the other session methods, this one creates missing storages instead of failing
        // on a missing entry.
        if (sessionInfo == null) {
            ensureStorages(activeUserId);
            sessionInfo = sessionInfos.get(activeUserId);
        }
        sessionInfo.startSession(level);
    }

    public void finishSession(int level) {
        sessionInfos.get(activeUserId).endSession(level);
    }

    public void recordSpend(int level, int value, String currencyName) {
        metricsStorages.get(activeUserId).upSpend(level, value, currencyName);
    }

    public void recordEarned(int level, int value, String currencyName) {
        metricsStorages.get(activeUserId).upEarned(level, value, currencyName);
    }

    public void recordBought(int level, int value, String currencyName) {
        metricsStorages.get(activeUserId).upBought(level, value, currencyName);
    }

    public boolean isNewUser() {
        return !dataStorages.get(activeUserId).hasTransactions();
    }

    public void setLevel(int level, HashMap<String, Integer> resources, boolean isNew) {
        dataStorages.get(activeUserId).setLevel(level);
        metricsStorages.get(activeUserId).setLevel(level, resources, isNew);
    }

    public void setLastTime(long time) {
        dataStorages.get(activeUserId).setLastSendInfoTime(time);
    }

    public void setNewInstall(boolean newInstall) {
        this.newInstall = newInstall;
    }

    public String getActiveUserId() {
        return activeUserId;
    }

    public boolean isTutorialStepCompleted(int step) {
        return dataStorages.get(activeUserId).containsTutorialStep(step);
    }

    public SessionData getSessionSnapshot() {
        return sessionInfos.get(activeUserId).getCurrentSession();
    }

    public int getCurrentLevel() {

        // Has a side effect: with no active user it selects the guest key and creates its
        // storages, so later calls find them in place.
        if (activeUserId == null) {
            activeUserId = "";
        }

        if (dataStorages.get(activeUserId) == null) {
            ensureStorages(activeUserId);
        }

        return dataStorages.get(activeUserId).getLevel();
    }

    public long getLastTime() {
        return dataStorages.get(activeUserId).getLastSendInfoTime();
    }

    public int getStorageCount() {
        int count = 0;
        // Zero when no user is active; otherwise it adds the stored metrics, people status and
        // open progression counts, and sendStorages sends only when the total is positive.
        if (activeUserId != null) {
            SdkState dataStorage = dataStorages.get(activeUserId);
            count = metricsStorages.get(activeUserId).size() + dataStorage.getPeopleStatus() + dataStorage.getProgressionCount();
        }
        return count;
    }

    public void setTutorialStep(int step) {
        dataStorages.get(activeUserId).addTutorialStep(step);
    }

    private void createDataStorage(String userId) {
        SdkState sdkState = new SdkState();
        // The map key stays as given, while the stored userId is resolved, so the guest key ""
        // maps to an object carrying the advertising or device id.
        sdkState.setUserId(resolveUserId(userId));
        dataStorages.put(userId, sdkState);
    }

    private void createMetricsStorage(String userId) {
        MetricsStorage metricsStorage = new MetricsStorage();
        metricsStorage.setUserId(resolveUserId(userId));
        metricsStorages.put(userId, metricsStorage);
    }

    private void createSessionInfo(String userId) {
        SessionManager sessionInfo = new SessionManager();
        sessionInfo.setUserId(resolveUserId(userId));
        sessionInfos.put(userId, sessionInfo);
    }

    /**
     * Метод разрешения конкретного id
     */
    private String resolveUserId(String userId) {
        // Falls back in order: the given id, then the advertiser id, then the device id; "bob"
        // stays "bob", while null or "" becomes the advertiser id if it is non-empty and otherwise
        // the device id.
        String storageUserId = userId;
        if (storageUserId == null || storageUserId.length() == 0) {
            storageUserId = DeviceUtils.getAdvertiserID();
        }
        if (storageUserId == null || storageUserId.length() == 0) {
            storageUserId = DeviceUtils.getDeviceId(SDKClient.getInstance().getContext());
        }
        return storageUserId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getUdids() {
        return udids;
    }

    public void setAdvertisingId(String id) {
        advertisingId = id;
    }

    public void setUdids(String udid) {
        udids = udid;
    }

    public void putDataStorage(String userId, SdkState dataStorage) {
        // A null key means the guest. A missing userId is filled from the key, and for a named key
        // a missing previous id is filled with the guest's resolved identity, so loaded named data
        // stays linked to the device.
        if (userId == null) {
            userId = "";
        }
        if (dataStorage.getUserId() == null || dataStorage.getUserId().length() == 0) {
            dataStorage.setUserId(resolveUserId(userId));
        }
        if (userId.length() > 0 && (dataStorage.getPreviousUserId() == null || dataStorage.getPreviousUserId().length() == 0)) {
            dataStorage.setPreviousUserId(resolveUserId(null));
        }
        dataStorages.put(userId, dataStorage);
    }

    public void putMetricsStorage(String userId, MetricsStorage metricsStorage) {

        // Applies the same normalisation as putDataStorage to a metrics storage.
        if (userId == null) {
            userId = "";
        }
        if (metricsStorage.getUserId() == null || metricsStorage.getUserId().length() == 0) {
            metricsStorage.setUserId(resolveUserId(userId));
        }
        if (userId.length() > 0 && (metricsStorage.getPrevUserId() == null || metricsStorage.getPrevUserId().length() == 0)) {
            metricsStorage.setPrevUserId(resolveUserId(null));
        }
        metricsStorages.put(userId, metricsStorage);
    }

    public void putSessionInfo(String userId, SessionManager sessionInfo) {
        // Applies the same normalisation as putDataStorage to a session manager.
        if (userId == null) {
            userId = "";
        }
        if (sessionInfo.getUserId() == null || sessionInfo.getUserId().length() == 0) {
            sessionInfo.setUserId(resolveUserId(userId));
        }
        if (userId.length() > 0 && (sessionInfo.getPrevUserId() == null || sessionInfo.getPrevUserId().length() == 0)) {
            sessionInfo.setPrevUserId(resolveUserId(null));
        }
        sessionInfos.put(userId, sessionInfo);
    }

    public void setCurrentLevel(int newLevel) {
        // Creates the active user's storages if needed before updating the level on both the state
        // and the metrics storage, passing no resources and false.
        ensureStorages(activeUserId);
        dataStorages.get(activeUserId).setLevel(newLevel);
        metricsStorages.get(activeUserId).setLevel(newLevel, null, false);
        CoreLog.i("ElteNix", "Set level " + newLevel + " on user '" + activeUserId + "'");
    }

    public void renameUser(String from, String to) {
        // Moves each object that exists under the old key to the new one and records its old
        // userId as previous; the active id follows the rename. The UserInfo metric is queued only
        // when a data storage was moved, at that user's saved level, and the install date is
        // stamped first if it was still 0.
        SdkState dataStorage = dataStorages.get(from);
        MetricsStorage metricsStorage = metricsStorages.get(from);
        SessionManager sessionInfo = sessionInfos.get(from);
        if (dataStorage != null) {
            dataStorages.remove(from);
            dataStorages.put(to, dataStorage);
            dataStorage.setPreviousUserId(dataStorage.getUserId());
            dataStorage.setUserId(to);
            if (dataStorage.getInstallDate() == 0) {
                dataStorage.setInstallDate(DeviceUtils.getCurrentUnixTime());
            }
        }
        if (metricsStorage != null) {
            metricsStorages.remove(from);
            metricsStorages.put(to, metricsStorage);
            metricsStorage.setPrevUserId(metricsStorage.getUserId());
            metricsStorage.setUserId(to);
        }
        if (sessionInfo != null) {
            sessionInfos.remove(from);
            sessionInfos.put(to, sessionInfo);
            sessionInfo.setPrevUserId(sessionInfo.getUserId());
            sessionInfo.setUserId(to);
        }
        if (from.equals(activeUserId)) {
            activeUserId = to;
        }
        if (dataStorage == null) return;

        SDKClient client = SDKClient.getInstance();

        UserInfo userInfo = new UserInfo(client.getContext(),
                to,
                dataStorage.getInstallDate());

        int level = dataStorages.get(to).getLevel();
        addMetricAtLevel(userInfo, level);
        client.sendBufferedEvents();
        CoreLog.i("ElteNix", "User '" + from + "' renamed to '" + to + "'");
    }

    public boolean hasActiveUser() {
        return activeUserId != null;
    }

    public SdkState getDataStorage() {
        // These getters lazily create bare objects with no userId set, unlike ensureStorages,
        // which resolves one.
        SdkState sdkState = dataStorages.get(activeUserId);
        if (sdkState == null) {
            dataStorages.put(activeUserId, sdkState = new SdkState());
        }
        return sdkState;
    }

    public MetricsStorage getMetricsStorage() {
        MetricsStorage metricsStorage = metricsStorages.get(activeUserId);
        if (metricsStorage == null) {
            metricsStorages.put(activeUserId, metricsStorage = new MetricsStorage());
        }
        return metricsStorage;
    }

    public SessionManager getSessionInfo() {
        SessionManager sessionInfo = sessionInfos.get(activeUserId);
        if (sessionInfo == null) {
            sessionInfos.put(activeUserId, sessionInfo = new SessionManager());
        }
        return sessionInfo;
    }

    public boolean isNewInstall() {
        return newInstall;
    }

    public int getUserCount() {
        // Counts every stored state, the guest included, but reports 0 while no user is active.
        return activeUserId == null ? 0 : dataStorages.size();
    }

    public boolean hasActiveSession() {
        SessionManager sessionInfo = sessionInfos.get(activeUserId);
        return sessionInfo != null && sessionInfo.hasOpenSessions();
    }

    public void markActiveStorageSent() {
        dataStorages.get(activeUserId).clearOpenedProgression();
    }

    @Override
    public String toString() {
        // Lists only the data storages; metrics and session storages are not included.
        StringBuilder sb = new StringBuilder();

        sb.append("ActiveUserId: " + activeUserId);
        for (Map.Entry<String, SdkState> dataStorage : dataStorages.entrySet()) {
            sb.append("\n\tDataStorage: ");
            sb.append("\n\t\t" + dataStorage.getValue().toString());
        }

        return sb.toString();
    }

    public void addStorages(ArrayList<MetricsStorage> storages) {
        getDataStorage().addStorages(storages);
    }

    public void sendStorages(Context context, NetworkStorage networkStorage) {

        // The order matters: the active metrics storage is swapped out first, so new metrics go to
        // the fresh one while the people metric is added to the outgoing one. That storage is then
        // queued on the SdkState, and drainStorages sends it together with anything queued earlier
        // through addStorages.
        if (getStorageCount() > 0) {
            SdkState dataStorage = getDataStorage();
            MetricsStorage metrics = replaceMetricsStorage();
            PeopleMetric people = getDataStorage().getPeople().toPeopleMetric();
            if (people != null) {
                metrics.addMetric(getCurrentLevel(), people, dataStorage.getOpenedProgressionNames());
            }

            dataStorage.addStorage(metrics);

            ArrayList<MetricsStorage> storages = dataStorage.drainStorages();
            WorkerServerSender.sendMetrics(context, networkStorage, storages);
        }
    }
}
