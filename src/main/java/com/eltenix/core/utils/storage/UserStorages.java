/*
 * Holds the network storage, the device ids and an ordered list of metrics storages. The list
 * works as a queue. pollMetricsStorage takes from the front, mergeMetricsStorages folds the people
 * data of later storages into the front one, and propagateUserIds copies the last storage's user
 * ids onto every earlier one. The list must be set before these three are called.
 */
package com.eltenix.core.utils.storage;

import com.eltenix.core.logic.MetricsStorage;
import com.eltenix.core.logic.NetworkStorage;

import java.util.ArrayList;

public class UserStorages {
    private NetworkStorage networkStorage;
    private ArrayList<MetricsStorage> metricsStorages;

    private String deviceId;
    private String prevDeviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPrevDeviceId() {
        return prevDeviceId;
    }

    public void setPrevDeviceId(String devicePrevId) {
        this.prevDeviceId = devicePrevId;
    }

    public NetworkStorage getNetworkStorage() {
        return networkStorage;
    }

    public void setNetworkStorage(NetworkStorage networkStorage) {
        this.networkStorage = networkStorage;
    }

    public ArrayList<MetricsStorage> getMetricsStorages() {
        return metricsStorages;
    }

    public void setMetricsStorages(ArrayList<MetricsStorage> metricsStoragesList) {
        this.metricsStorages = metricsStoragesList;
    }

    /**
     * Returns null when the list is empty; otherwise it removes and returns the first storage.
     */
    public MetricsStorage pollMetricsStorage() {
        MetricsStorage result = null;

        if (metricsStorages.size() > 0) {
            result = metricsStorages.get(0);
            metricsStorages.remove(result);
        }

        return result;
    }

    public void mergeMetricsStorages() {
        if (metricsStorages.size() > 1) {
            MetricsStorage firstStorage = metricsStorages.get(0);

            ArrayList<MetricsStorage> toDelete = new ArrayList<>();

            // Starts at index 1 so the first storage never absorbs itself.
            for (int i = 1; i < metricsStorages.size(); i++) {
                MetricsStorage mergedStorage = metricsStorages.get(i);
                firstStorage.absorbPeopleData(mergedStorage);
                // A storage that still holds data after the absorb stays in the list. Emptied ones
                // are removed after the loop, so the indices stay valid while iterating.
                if (mergedStorage.size() == 0) toDelete.add(mergedStorage);
            }

            metricsStorages.removeAll(toDelete);
        }
    }

    /**
     * The ids flow from the last storage into every earlier one.
     */
    public void propagateUserIds() {
        if (metricsStorages.size() > 1) {
            MetricsStorage lastStorage = metricsStorages.get(metricsStorages.size() - 1);

            // The bound stops before the last storage, because that storage is the source of the
            // ids.
            for (int i = 0; i < metricsStorages.size() - 1; i++) {
                MetricsStorage mergedStorage = metricsStorages.get(i);
                mergedStorage.setUserId(lastStorage.getUserId());
                mergedStorage.setPrevUserId(lastStorage.getPrevUserId());
            }
        }
    }
}
