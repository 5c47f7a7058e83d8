package com.eltenix.core.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eltenix.core.data.consts.NetworkConsts;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.network.WorkerServerCallback;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.utils.EventSender;

/**
 * The running SDK: its saved state (the UserStorage), the worker settings (NetworkStorage) and the
 * sending of batches, when a storage is full and every timeForRequest seconds.
 */
public class SDKClient {
    public static final String USER_STORAGE = "UserStorage";

    private static SDKClient instance;

    private Context context;
    private String applicationKey;
    private String secretKey;
    private UserStorage usersStorage;
    private NetworkStorage networkStorage;
    private long startTime;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            sendBufferedEvents();
            scheduleSending();
        }
    };

    public static synchronized SDKClient getInstance() {
        if (instance == null) instance = new SDKClient();
        return instance;
    }

    /**
     * Loads the saved state (a fresh one on a first launch), opens the active user (the guest ""
     * at first), replays metrics saved while the SDK was away and asks the main server for the
     * worker settings.
     */
    public void initialize(Context context, String applicationKey, String secretKey) {
        this.context = context.getApplicationContext();
        this.applicationKey = applicationKey;
        this.secretKey = secretKey;
        NetworkConsts.MAIN_SERVER = NetworkConsts.readMainServer();
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof StorageCrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new StorageCrashHandler());
        }
        handler.removeCallbacks(sendTask);
        startTime = DeviceUtils.getCurrentUnixTime();

        networkStorage = IOUtils.loadStorage(this.context, NetworkStorage.class, NetworkStorage.TAG, true);
        usersStorage = IOUtils.loadStorage(this.context, UserStorage.class, USER_STORAGE, true);
        if (usersStorage == null) {
            usersStorage = new UserStorage();
            usersStorage.setNewInstall(true);
        }
        usersStorage.setActiveUserId(usersStorage.hasActiveUser() ? usersStorage.getActiveUserId() : "");
        // A state saved by the crash handler can hold a session that never ended.
        usersStorage.getSessionInfo().resetOpenSessions();
        EventSender.sendSavedMetrics(this.context);

        WorkerServerSender.requestWorkerServer(this.context, new WorkerServerCallback() {
            @Override
            public void onResult(NetworkStorage storage) {
                CoreLog.i("ElteNix", "Worker server: '" + storage.getWorker() + "'");
                networkStorage = storage;
                IOUtils.saveStorage(SDKClient.this.context, storage, NetworkStorage.TAG, true);
                sendBufferedEvents();
                scheduleSending();
            }
        });
    }

    private void scheduleSending() {
        handler.removeCallbacks(sendTask);
        if (networkStorage != null && networkStorage.getTimeForRequestMillis() > 0) {
            handler.postDelayed(sendTask, networkStorage.getTimeForRequestMillis());
        }
    }

    public void startSession() {
        startTime = DeviceUtils.getCurrentUnixTime();
        usersStorage.setSessionLevel(usersStorage.getCurrentLevel());
    }

    public void endSession() {
        usersStorage.finishSession(usersStorage.getCurrentLevel());
        saveStorages();
    }

    /** Adds the metric to the active user's storage; a full storage is sent. */
    public void addMetric(int level, Metric metric) {
        usersStorage.addMetricAtLevel(metric, level);
        if (networkStorage != null && usersStorage.getStorageCount() >= networkStorage.getCountForRequest()) {
            sendStorages();
        }
    }

    /** Replays the metrics saved on disk, then sends what the storages hold. */
    public void sendBufferedEvents() {
        EventSender.sendSavedMetrics(context);
        sendStorages();
    }

    private void sendStorages() {
        usersStorage.sendStorages(context, networkStorage);
        saveStorages();
    }

    public void saveStorages() {
        if (usersStorage != null) IOUtils.saveStorage(context, usersStorage, USER_STORAGE, false);
    }

    public boolean isFirstLaunch() {
        return usersStorage != null && usersStorage.isNewInstall();
    }

    public Context getContext() {
        return context;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public UserStorage getUsersStorages() {
        return usersStorage;
    }

    /** Null until the worker settings are known (or loaded from an earlier run). */
    public NetworkStorage getNetworkStorage() {
        return networkStorage;
    }

    /** When the SDK started or the last session began, in seconds. */
    public long getStartTime() {
        return startTime;
    }
}
